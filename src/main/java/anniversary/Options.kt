package anniversary

import com.elsadex.networkprint.R

/** How many days before the anniversary the reminder comes. */
enum class ReminderOption(val value: Int, val label: Int) {
    ONE_DAY_BEFORE(1, R.string.nwp_one_day_before),
    ONE_WEEK_BEFORE(7, R.string.nwp_one_week_before),
    ONE_MONTH_BEFORE(30, R.string.nwp_one_month_before)
}

/** How the anniversary repeats; the value is the stored repeat type. */
enum class RepeatOption(val value: Int, val label: Int) {
    NONE(0, R.string.nwp_no_repeat),
    REPEAT_WEEKLY(1, R.string.nwp_repeat_weekly),
    REPEAT_MONTHLY(2, R.string.nwp_repeat_monthly),
    REPEAT_YEARLY(3, R.string.nwp_repeat_yearly)
}
