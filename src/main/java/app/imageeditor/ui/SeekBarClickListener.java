/*
 * Click handler for an icon's scale and position seek bars, reached through the connection state's
 * root view and current icon. Action 0 resets both bars and the current icon. Any other id steps
 * the scale bar to the next preset through ConnectionState.setPercent.
 */
package app.imageeditor.ui;

import android.view.View;
import android.view.ViewGroup;

import app.dispatch.ConnectionState;
import app.overlay.IconItem;

import com.elsadex.instaxsquarelink.R;
import com.elsadex.instaxsquarelink.ui.customviews.CircularSeekBar;

public final class SeekBarClickListener implements View.OnClickListener {
    public final int actionId;
    public final ConnectionState state;

    public SeekBarClickListener(ConnectionState connectionState, int i) {
        this.actionId = i;
        this.state = connectionState;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                ConnectionState connectionState = this.state;
                IconItem iconItem = (IconItem) connectionState.getCurrentIcon();
                // With no current icon, the scale resets to 12; otherwise it takes the icon's own
                // current percent.
                int progress = iconItem != null ? iconItem.getCurrentPercent() : 12;
                ViewGroup viewGroup = (ViewGroup) connectionState.getRoot();
                ((CircularSeekBar) viewGroup.findViewById(R.id.seek_bar_scale)).setProgress(progress);
                ((CircularSeekBar) viewGroup.findViewById(R.id.seek_bar_pos)).setProgress(50);
                // The current icon is read afresh before each apply, and each apply is skipped
                // when there is none, so the bars still reset with no icon selected.
                IconItem iconItem2 = (IconItem) connectionState.getCurrentIcon();
                if (iconItem2 != null) {
                    iconItem2.applyPercent(progress);
                }
                IconItem iconItem3 = (IconItem) connectionState.getCurrentIcon();
                if (iconItem3 != null) {
                    // The position bar's reset value of 50 is the same value passed to
                    // applyRotation.
                    iconItem3.applyRotation(50);
                }
                break;
            default:
                ConnectionState connectionState2 = this.state;
                int progress2 = ((CircularSeekBar) ((ViewGroup) connectionState2.getRoot()).findViewById(R.id.seek_bar_scale)).getProgress();
                // Cycles the scale: 25 to 49 goes to 50, 50 to 74 goes to 75, and 75 to 99 goes to
                // 100. Anything under 25, or 100 and above, wraps to 25. For example, 80 becomes
                // 100.
                if (25 > progress2 || progress2 >= 50) {
                    if (50 <= progress2 && progress2 < 75) {
                        ConnectionState.setPercent(connectionState2, 75);
                        break;
                    } else if (75 <= progress2 && progress2 < 100) {
                        ConnectionState.setPercent(connectionState2, 100);
                        break;
                    } else {
                        ConnectionState.setPercent(connectionState2, 25);
                        break;
                    }
                } else {
                    ConnectionState.setPercent(connectionState2, 50);
                    break;
                }
        }
    }
}
