/*
 * Schedules one-shot alarms through AlarmManager, one per string prefix, and handles the
 * broadcasts they produce. setAlarm stores the target year, month, day, hour, minute and second in
 * a SharedPreferences file named by the prefix, and records the prefix as enabled in a shared
 * registry. alarmSet turns the stored fields into epoch milliseconds, and _alarmSet registers a
 * broadcast to the receiver class with the action prefix+"INTENT". The receiver calls onReceive,
 * or autoActionAllAlarmOnReceive after a reboot. When an alarm fires, the Handler decides whether
 * to notify and returns the next time, which is stored and rescheduled; tapping the notification
 * sends prefix+"NOTIFICATION" back through onReceive to launch the activity. Throughout, -1 in any
 * stored field means no alarm is pending.
 */
package jp.selvevik.globalClass;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

public class AlarmUtility
{
    //intentを受け取るレシーバーのクラス
    private Class<?> AlarmReceiver;

    //端末の言語が日本語か韓国語かを判定し、globalがあれば追跡IDと起動日を保存する
    public AlarmUtility(Context context, Class<?> alarmReceiver, Global gl)
    {
        //レシーバー・クラスを指定する
        AlarmReceiver = alarmReceiver;

        //「日本語」でプレイ中かを判定
        Global.isLocation_Korea = false;
        // Both flags are reset first, so a language other than ja or ko leaves both false; they
        // are static on Global, so every construction overwrites them for the whole process.
        Global.isLocation_Japan = false;
        // Only the language code is compared, so any region such as ja_JP or plain ja counts as
        // Japanese.
        if (context.getResources().getConfiguration().locale.getLanguage().equals("ja"))
        {
            Global.isLocation_Japan = true;
        }
        //「韓国語」でプレイ中かを判定
        else if (context.getResources().getConfiguration().locale.getLanguage().equals("ko"))
        {
            Global.isLocation_Korea = true;
        }

        //contextを取得
        this.context = context;


        //globalがある場合のみ保存する
        if (gl!=null) {
            //追跡ID、起動時の年月日を記録
            setStringPref(BASENAME, "TID", gl.TRACKING_ID);

            // The boot date is rewritten on every construction with a non-null Global, so
            // getBootY/M/D give the latest such construction, not the first.
            setPref(BASENAME, "BOOT_Y", Game.getYear());
            setPref(BASENAME, "BOOT_M", Game.getMonth());
            setPref(BASENAME, "BOOT_D", Game.getDay());
        }
    }

    //コンテキスト
    private Context context;
    //情報を保存するSharedPreferencesの名前
    private static final String BASENAME = "BaseAlarmUtility";
    //アラームIDの後ろにつけるアクション名
    private static final String INTENT_ACTION_NAME = "INTENT", NOTIFICATION_NAME = "NOTIFICATION";
    //下記をつけて保存される情報の属性名
    private static final String MAIN_TEXT = "mainText", SUB_TEXT = "subText";
    /**
     * These keys live inside the preferences file named by each prefix, so every alarm id has its
     * own six ints, read back as -1 when never written.
     */
    private static final String ALARM_Y = "alarmY", ALARM_M = "alarmM", ALARM_D = "alarmD", ALARM_H = "alarmH", ALARM_Mi = "alarmMi", ALARM_S = "alarmS";

    //ハンドラをセット
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Mutable holder with a 1-based month, since alarmSet subtracts 1 for Calendar; onReceive sets
     * y to -1 to mark a stopped repeat.
     */
    public class Time{
        public int y, m, d, h, mi, s;
        Time(int y, int m, int d, int h, int mi, int s)
        {
            this.y = y;
            this.m = m;
            this.d = d;
            this.h = h;
            this.mi = mi;
            this.s = s;
        }
    }
    /**
     * The default handler never allows a notification. Until setHandler is called, an alarm firing
     * shows nothing and stops its repeat.
     */
    private Handler handler = new Handler(){
        public void onStartAppWithNotification(String alarmId){}
        public boolean checkAllowShowNotification(String alarmId, Time time){return false;}
        public Time setNextAlarm(String alarmId, Time time){return time;}
    };
    /**
     * Handler is an inner, non-static class, so an implementation must be created with an
     * enclosing AlarmUtility instance before it is passed to setHandler.
     */
    public abstract class Handler {
        //通知を出す前に呼ばれる、trueなら通知を出す。
        public abstract boolean checkAllowShowNotification(String alarmId, Time time);
        //通知からアプリを起動する時に呼ばれる
        public abstract void onStartAppWithNotification(String alarmId);
        //通知を出した後に呼ばれ、次に通知する時刻を返す。
        //通知した時刻と同じTimeを返すとタイマー停止。
        public abstract Time setNextAlarm(String alarmId, Time time);
    }

    private String getTID()
    {
        // Returns the empty string until a constructor has run with a non-null Global.
        return getAlarmPF(BASENAME).getString("TID", "");
    }
    public int getBootY()
    {
        // -1 means no constructor has yet run with a non-null Global.
        return getAlarmPF(BASENAME).getInt("BOOT_Y", -1);
    }
    public int getBootM()
    {
        return getAlarmPF(BASENAME).getInt("BOOT_M", -1);
    }
    public int getBootD()
    {
        return getAlarmPF(BASENAME).getInt("BOOT_D", -1);
    }

    //alarmのSharedPrefereneceを取得する。 複数プロセスからアクセスできる
    private SharedPreferences getAlarmPF(String dbID)
    {
        // Each accessor reopens the file here rather than caching values, so a read sees values
        // written by the receiver's process as well.
        return context.getApplicationContext().getSharedPreferences(dbID, Context.MODE_MULTI_PROCESS);
    }
    //何かを保存
    public void setPref(String dbID, String attr, int value)
    {
        SharedPreferences pref = getAlarmPF(dbID);
        SharedPreferences.Editor e = pref.edit();
        e.putInt(attr, value);
        // commit writes synchronously, so a following read or alarmSet call sees the new value;
        // its boolean result is not checked.
        e.commit();
    }
    public void setStringPref(String dbID, String attr, String value)
    {
        SharedPreferences pref = getAlarmPF(dbID);
        SharedPreferences.Editor e = pref.edit();
        e.putString(attr, value);
        e.commit();
    }
    public void setLongPref(String dbID, String attr, long value)
    {
        SharedPreferences pref = getAlarmPF(dbID);
        SharedPreferences.Editor e = pref.edit();
        e.putLong(attr, value);
        e.commit();
    }
    //何かを取得
    public int getPref(String dbID, String attr)
    {
        // The -1 default doubles as the unset sentinel, so a stored -1 cannot be told apart from a
        // missing key.
        return getAlarmPF(dbID).getInt(attr, -1);
    }
    public String getStringPref(String dbID, String attr)
    {
        return getAlarmPF(dbID).getString(attr, "");
    }
    public long getLongPref(String dbID, String attr)
    {
        return getAlarmPF(dbID).getLong(attr, -1);
    }

    private void setAlarmY(String prefix, int s){setPref(prefix, ALARM_Y, s);}
    private void setAlarmM(String prefix, int s){setPref(prefix, ALARM_M, s);}
    private void setAlarmD(String prefix, int s){setPref(prefix, ALARM_D, s);}
    private void setAlarmH(String prefix, int s){setPref(prefix, ALARM_H, s);}
    private void setAlarmMi(String prefix, int s){setPref(prefix, ALARM_Mi, s);}
    private void setAlarmS(String prefix, int s){setPref(prefix, ALARM_S, s);}

    /**
     * Both texts are read back in makeNotification each time the alarm fires; if they were never
     * set, the notification shows empty strings.
     */
    public void setNotificationString(String prefix, String mainText, String subText)
    {
        setStringPref(prefix, MAIN_TEXT, mainText);
        setStringPref(prefix, SUB_TEXT, subText);
    }

    public int getAlarmY(String prefix){return getPref(prefix, ALARM_Y);}
    public int getAlarmM(String prefix){return getPref(prefix, ALARM_M);}
    public int getAlarmD(String prefix){return getPref(prefix, ALARM_D);}
    public int getAlarmH(String prefix){return getPref(prefix, ALARM_H);}
    public int getAlarmMi(String prefix){return getPref(prefix, ALARM_Mi);}
    public int getAlarmS(String prefix){return getPref(prefix, ALARM_S);}
    public String getNotificationMainText(String prefix)
    {
        return getStringPref(prefix, MAIN_TEXT);
    }
    public String getNotificationSubText(String prefix)
    {
        return getStringPref(prefix, SUB_TEXT);
    }

    //全てのアラームの設定をもったリスト
    private void allAlarmIdsSet(String alarmId, boolean isAdd)
    {
        // The registry is a separate file whose keys are prefixes; deleted alarms stay as 0
        // entries, so the traced size counts disabled ids too.
        SharedPreferences alarmPF = getAlarmPF(BASENAME+"_allIDs");
        //有効なら1、無効なら0
        alarmPF.edit().putInt(alarmId, (isAdd ? 1 : 0)).commit();
        trace("allAlarmIdsSet " + "size:" + alarmPF.getAll().size() + "  alarmID:" + alarmId + "  isAdd:" + isAdd);
    }
    //有効な全アラームに対してonReceiveを呼ぶ
    public void autoActionAllAlarmOnReceive(Class<?> activity, Intent intent, String action)
    {
        SharedPreferences alarmPF = getAlarmPF(BASENAME+"_allIDs");
        trace("autoActionAllAlarmOnReceive " + "size:" + alarmPF.getAll().size());

        // Each enabled id receives the same intent and action, so with ACTION_BOOT_COMPLETED every
        // enabled alarm is rescheduled, while an alarm or tap action only acts on the prefix whose
        // action string it matches.
        for(String alarmID :alarmPF.getAll().keySet())
        {
            trace("["+alarmID+"] = ["+alarmPF.getInt(alarmID, 0)+"]");
            if(alarmPF.getInt(alarmID, 0) == 1)
            {
                onReceive(activity, alarmID, intent, action);
            }
        }
    }


    //再起動・アラーム・通知タップのアクションを処理する
    public void onReceive(Class<?> baseActivityClass, String prefix, Intent intent, String action)
    {
        trace("AlarmUtility onReceive :" + prefix);

        //再起動による受け取りはアラーム再設定
        if (action.equals(Intent.ACTION_BOOT_COMPLETED))
        {
            // Alarms registered with AlarmManager are lost on reboot, so the stored fields are
            // turned back into a pending alarm here.
            trace("再起動した");
            alarmSet(prefix);
        }
        //アラームのintentを受け取った場合
        else if (action.equals(prefix + INTENT_ACTION_NAME))
        {
            trace("通知を出す");
            //設定値が無ければ現在時刻を使う
            Time time = new Time(getAlarmY(prefix), getAlarmM(prefix), getAlarmD(prefix), getAlarmH(prefix), getAlarmMi(prefix), getAlarmS(prefix));
            // With no stored time, for example after setDebugAlarm on a fresh prefix, the moment
            // of firing is taken from the current time instead.
            if(time.y == -1 || time.m==-1 || time.d==-1 || time.h==-1 || time.mi==-1 || time.s==-1)
            {
                time.y = Game.getYear();
                time.m = Game.getMonth();
                time.d = Game.getDay();
                time.h = Game.getHour();
                time.mi = Game.getMinute();
                time.s = Game.getSecond();
            }


            //許可するか
            if(handler.checkAllowShowNotification(prefix, time)) {
                //通知を出す。
                makeNotification(prefix);

                // The handler receives the same Time object, so a handler that edits it in place
                // and returns it makes the check below always equal and stops the repeat.
                Time nextTime = handler.setNextAlarm(prefix, time);
                // Example: for an alarm fired at 8:00:00, returning 8:00:00 on the next day
                // differs in d and is rescheduled, while returning identical fields sets y to -1
                // and alarmSet then schedules nothing.
                if(time.y == nextTime.y && time.m == nextTime.m && time.d == nextTime.d && time.h == nextTime.h && time.mi == nextTime.mi && time.s == nextTime.s){
                    nextTime.y = -1;
                }
                time = nextTime;
            }
            else {
                // A declined notification keeps the fired time, which would fire again at once, so
                // it stops the repeat as the same Time from setNextAlarm does.
                time.y = -1;
            }

            // On a stop only y becomes -1 and the other five fields keep the last time; one -1
            // field is enough for alarmSet to skip.
            setAlarmY(prefix, time.y);
            setAlarmM(prefix, time.m);
            setAlarmD(prefix, time.d);
            setAlarmH(prefix, time.h);
            setAlarmMi(prefix, time.mi);
            setAlarmS(prefix, time.s);
            // A stopped prefix stays marked 1 in the registry, so after a reboot it is visited
            // again but alarmSet still returns early.
            alarmSet(prefix);
        }
        //通知からアプリを起動する場合
        else if (action.equals(prefix + NOTIFICATION_NAME))
        {
            trace("通知からアプリ起動");
            //hourを送る
            Bundle bundle = intent.getExtras();
            // If the intent has no extras the hour is sent as "-1"; if extras exist without an
            // hour, getInt yields 0.
            Native.setTracker(context, "AlarmBoot", new String[]{"hour"}, new String[]{bundle != null ? (""+bundle.getInt("hour")):"-1"});

            // The handler runs before the activity is started, so it can prepare state the
            // activity will read.
            handler.onStartAppWithNotification(prefix);

            //コンテキストとメインアクティビティクラスを指定してActivityを呼ぶ
            Intent baseIntent = new Intent(context.getApplicationContext(), baseActivityClass);
            //新しいタスクで起動
            baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //start
            context.startActivity(baseIntent);
        }
    }


    //指定した時間にアラームを設定します。
    public void setAlarm(String prefix, int y, int m, int d, int h, int mi, int s)
    {
        // A single -1 replaces all six fields with the current time, so the alarm is due
        // immediately and AlarmManager delivers a past trigger time right away.
        if(y == -1 || m==-1 || d==-1 || h==-1 || mi==-1 || s==-1)
        {
            y = Game.getYear();
            m = Game.getMonth();
            d = Game.getDay();
            h = Game.getHour();
            mi = Game.getMinute();
            s = Game.getSecond();
        }

        Time time = new Time(y, m, d, h, mi, s);
        //指定した時間を登録
        setAlarmY(prefix, time.y);
        setAlarmM(prefix, time.m);
        setAlarmD(prefix, time.d);
        setAlarmH(prefix, time.h);
        setAlarmMi(prefix, time.mi);
        setAlarmS(prefix, time.s);

        //時刻設定ができたのでアラームをセットし直す。
        alarmSet(prefix);

        //boot再設定リストに追加
        allAlarmIdsSet(prefix, true);
    }

    //何秒後に通知設定
    public void setDebugAlarm(String prefix, int s)
    {
        trace("何秒後に出るか " + s);

        // Writes no date fields and does not touch the registry, so the alarm is not restored
        // after a reboot, and onReceive uses whatever time is already stored for the prefix, or
        // the current time.
        _alarmSet(prefix, System.currentTimeMillis() + 1000 * s);
    }

    //アラームの消去
    public void deleteAlarm(String prefix)
    {
        //アラーム消去は設定したミリ秒に-1を入れれば
        _alarmSet(prefix, -1);

        //設定値あったら消す
        setAlarmY(prefix, -1);

        //boot再設定リストから削除
        allAlarmIdsSet(prefix, false);
    }


    //日付時刻から設定する
    private void alarmSet(String prefix)
    {
        trace("alarmSet "+"y:"+getAlarmY(prefix)+" m:"+getAlarmM(prefix)+" d:"+getAlarmD(prefix)+" h:"+getAlarmH(prefix)+" mi:"+getAlarmMi(prefix)+" s:"+getAlarmS(prefix));

        // Returns without cancelling anything, so an alarm already registered for this prefix
        // stays pending.
        if(getAlarmY(prefix)==-1 || getAlarmM(prefix)==-1 || getAlarmD(prefix)==-1 || getAlarmH(prefix)==-1 || getAlarmMi(prefix)==-1 || getAlarmS(prefix)==-1)
        {
            return;
        }

        // getInstance starts from now and set leaves milliseconds untouched, so the current
        // millisecond fraction carries into the trigger; the month is shifted because Calendar
        // months are 0-based, stored 12 becoming 11 for December.
        Calendar calendar = Calendar.getInstance();
        calendar.set(getAlarmY(prefix),getAlarmM(prefix)-1, getAlarmD(prefix),getAlarmH(prefix),getAlarmMi(prefix),getAlarmS(prefix));
        _alarmSet(prefix, calendar.getTimeInMillis());
    }

    //Millisecが-1ならアラームを消去する
    private void _alarmSet(String prefix, long millisec)
    {
        //このブロードキャストを受け取るイベントをセット
        Intent intent = new Intent(context.getApplicationContext(), AlarmReceiver);
        //インテントにアクション文字列をセットします。
        intent.setAction(prefix + INTENT_ACTION_NAME);

        //PendingIntentを取得
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(context.getApplicationContext(),
                        0, //request code(未使用)
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Intents with the same action and receiver match, so FLAG_CANCEL_CURRENT above cancels
        // any earlier PendingIntent for this prefix, leaving at most one alarm per prefix; for -1
        // the new one is cancelled as well and removed from AlarmManager.
        if(millisec == -1)
        {
            pendingIntent.cancel();
            am.cancel(pendingIntent);
        }
        else
        {
            // A one-shot alarm that wakes the device; repeats come only from onReceive
            // rescheduling after each firing.
            am.set(AlarmManager.RTC_WAKEUP,
                    millisec,
                    pendingIntent);

            // Integer division truncates, for example 90,061,000 ms ahead gives 90061 s, 1501 min,
            // 25 h and 1 day.
            long restSec = (millisec - System.currentTimeMillis())/1000;
            long restMin = restSec/60;
            long restHour = restMin/60;
            trace("  あと秒:" + restSec + "  あと分;" + restMin + "  あと時;" + restHour + "  あと日;" + restHour/24);
        }

    }


    //通知を出す
    private void makeNotification(String prefix)
    {
        // Reports the stored hour of the alarm that fired, or -1 when it is unset.
        Native.setTracker(context, "AlarmShow", new String[]{"hour"}, new String[]{""+getPref(prefix, ALARM_H)});


        //設定値を通知に表示
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //Oreoの場合Channelが必要
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves its settings in place, so calling this
            // on every notification is harmless.
            nm.createNotificationChannel(new NotificationChannel("notification1", "お知らせ", NotificationManager.IMPORTANCE_DEFAULT));
        }

        //通知からアプリ起動のレシーバ
        Intent i = new Intent(context.getApplicationContext(), AlarmReceiver);
        // The tap broadcast goes to the same receiver and reaches the third branch of onReceive,
        // carrying the stored hour for tracking.
        i.setAction(prefix + NOTIFICATION_NAME);
        int hour = getPref(prefix, ALARM_H);
        i.putExtra("hour", hour);
        i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // PendingIntentをBroadcastにする
        PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        //アイコン取得
        int iconId = context.getResources().getIdentifier("notification_icon", "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable named notification_icon exists.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconId);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "notification1");
        builder.setContentIntent(pi);
        //ティッカー
        builder.setTicker(getNotificationMainText(prefix));
        //小さいアイコン
        builder.setSmallIcon(iconId);
        //バイブ
        builder.setVibrate(null);
        //音
        builder.setSound(null);
        // アプリのアイコン
        builder.setLargeIcon(icon);
        //通知タイトル
        builder.setContentTitle(getNotificationMainText(prefix));
        //通知テキスト
        builder.setContentText(getNotificationSubText(prefix));
        builder.setWhen(System.currentTimeMillis());
        //タップで消す
        builder.setAutoCancel(true);
        // The fixed id 111 means a notification from any prefix replaces one still being shown.
        nm.notify(111, builder.build());

        trace("通知:" + getNotificationMainText(prefix) + "  " + getNotificationSubText(prefix));
    }

    //乱数
    public static int random(int maxValue){
        // Math.random is in [0,1), so for maxValue 6 the result is 0 to 5 after truncation; with
        // maxValue 0 the remainder is NaN and the cast gives 0.
        double r = (Math.random() * maxValue)%maxValue;
        return (int)r;
    }



    public static void trace(String str)
    {
        // All tracing uses one log tag, so the alarm flow can be filtered in logcat.
        Log.d("mydebug_alarm", str);
    }
}
