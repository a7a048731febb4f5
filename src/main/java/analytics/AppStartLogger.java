/*
 * Logs the app-start event in two stages, chosen by kind. With kind 0 it makes a kind-1 copy of
 * itself and passes that copy, with the analytics object, to an InstallIdListener attached to the
 * Firebase installation-id request. Any other kind builds one payload from startType, the
 * analytics label and its token array. It then hands that payload to up to three sinks:
 * AnalyticsLogger when analyticsEnabled is set, the tracker every time, and e_2.x when the
 * preference store is enabled.
 */
package analytics;

import android.os.Bundle;

import com.google.firebase.installations.FirebaseInstallations;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import logging.AnalyticsLogger;
import core.AppContext;
import app.print.BaseScreenActivity;
import app.prefs.PreferenceStore;
import analytics.tracking.AnalyticsTracker;
import analytics.properties.EventProperties;
import kotlin.collections.MapsKt;

public final class AppStartLogger implements Function0<Unit> {
   /**
    * 0 only starts the id request; every other value logs straight away.
    */
   public final int kind;
   public final WeldevikAnalytics info;
   public final BaseScreenActivity source;
   public final String startType;

   public AppStartLogger(WeldevikAnalytics info, BaseScreenActivity source, String startType, int kind) {
      this.kind = kind;
      this.info = info;
      this.source = source;
      this.startType = startType;
   }

   @Override
   public final Unit invoke() {
      Unit unit = Unit.INSTANCE;
      BaseScreenActivity activity = this.source;
      String type = this.startType;
      WeldevikAnalytics analytics = this.info;
      switch (this.kind) {
         case 0:
            AppStartLogger logger = new AppStartLogger(analytics, activity, type, 1);
            // Dereferences analytics, so a null instance fails here, before any Firebase request
            // is made.
            analytics.getClass();
            FirebaseInstallations.getInstance().getId().addOnCompleteListener(new InstallIdListener(analytics, logger));
            return unit;
         default:
            String[] tokens;
            int count;
            int number;
            if (analytics.analyticsEnabled) {
               AnalyticsLogger analyticsLogger = AppContext.getAnalyticsLogger();
               Bundle bundle = new Bundle();
               bundle.putString("start_type", type);
               bundle.putString("fb_install_id", analytics.label);
               tokens = analytics.values;
               count = tokens.length;

               // Token keys count from 1: values {"a","b"} give fcm_token_1="a" and
               // fcm_token_2="b", and an empty array adds no token keys.
               for(int index = 0; index < count; ++index) {
                  number = index + 1;
                  StringBuilder key = new StringBuilder();
                  key.append("fcm_token_");
                  key.append(number);
                  bundle.putString(key.toString(), tokens[index]);
               }

               analyticsLogger.logEvent(AnalyticsEvent.APP_START, bundle);
            }

            // Unlike the AnalyticsLogger call above, this tracker call is not gated by
            // analyticsEnabled.
            AnalyticsTracker tracker = com.bumptech.glide.d_2.m();
            EventProperties properties = new EventProperties();
            properties.put(type, "start_type");
            properties.put(analytics.label, "fb_install_id");
            tokens = analytics.values;
            count = tokens.length;

            for(int index = 0; index < count; ++index) {
               number = index + 1;
               StringBuilder key = new StringBuilder();
               key.append("fcm_token_");
               key.append(number);
               properties.put(tokens[index], key.toString());
            }

            tracker.logEvent(AnalyticsEvent.APP_START, properties);
            if (AppContext.getPreferenceStore().isEnabled()) {
               // LinkedHashMap keeps the keys in insertion order: start_type, fb_install_id, then
               // the tokens.
               Map values = new LinkedHashMap();
               values.put("start_type", type);
               values.put("fb_install_id", analytics.label);
               String[] tokenValues = analytics.values;
               number = tokenValues.length;

               for(int index = 0; index < number; ++index) {
                  count = index + 1;
                  StringBuilder key = new StringBuilder();
                  key.append("fcm_token_");
                  key.append(count);
                  values.put(key.toString(), tokenValues[index]);
               }

               // The whole map is nested under the single key "app_start".
               com.bumptech.glide.e_2.x(activity, MapsKt.mapOf(new Pair<>("app_start", values)));
            }

            return unit;
      }
   }
}
