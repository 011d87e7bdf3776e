/*
 * Receives alarm broadcasts and passes each one that has an action to AlarmUtility, which handles
 * all alarms and opens AppActivity.
 */
package melriria.app.hitofude;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.selvevik.globalClass.AlarmUtility;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("AlarmReceiver "+AppActivity.class+"  action:"+intent.getAction());
        String action = intent.getAction();
        if (action == null)return;
        AlarmUtility alarm = new AlarmUtility(context,AlarmReceiver.class,null);
        // This handler allows every notification and sets each next alarm to the same time it was
        // given.
        alarm.setHandler(alarm.new Handler() {
            @Override
            public void onStartAppWithNotification(String id) {}
            @Override
            public boolean checkAllowShowNotification(String id, AlarmUtility.Time time) {
                return true;
            }
            @Override
            public AlarmUtility.Time setNextAlarm(String id, AlarmUtility.Time time) {
                return time;
            }
        });
        alarm.autoActionAllAlarmOnReceive(AppActivity.class,intent,action);
    }
}
