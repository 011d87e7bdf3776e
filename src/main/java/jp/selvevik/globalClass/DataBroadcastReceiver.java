/*
 * Shares one device identifier and a per-app "booted this month" record among sibling apps on the
 * same device, using ordered broadcasts. onReceive answers another app's query by returning this
 * app's stored id and month as result extras. getDeviceUUID loads the saved id, records the
 * current month, collects installed sibling packages into installAppName, and serchOtherAppData
 * then queries them one at a time; each ResultReceiver callback stores that sibling's month and
 * triggers the next query, so the list is a queue consumed from the front. If no sibling supplies
 * an id by the end, makeFirstDeviceUUID creates a random one. The static global and installAppName
 * are shared between these steps, so getDeviceUUID must run before any reply arrives.
 */
package jp.selvevik.globalClass;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.UUID;

// データ送信用
public class DataBroadcastReceiver extends BroadcastReceiver {
    /**
     * Receiver class addressed in sibling packages; className_old is used instead for entries
     * tagged with OLD_CLASS.
     */
    private static final String className = "jp.selvevik.globalClass.DataBroadcastReceiver";
    private static final String className_old = "jp.selvevik_globalClass.DataBroadcastReceiver";
    private static final String ID = "id";
    /**
     * Suffix appended to package names in installAppName to mark that the sibling should be
     * reached through className_old; serchOtherAppData strips it off again.
     */
    private static final String OLD_CLASS = "OLD_CLASS";
    private static final String BootM = "BootM";
	private static final String STR_deviceUUID = "deviceUUID";
    private static Global global;
    static private ArrayList<String> installAppName;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = new Bundle();
        // Same preferences file that makeFirstDeviceUUID and getDeviceUUID write, so a querying
        // sibling receives what this app stored.
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName() + "." + ID, Context.MODE_PRIVATE);

        // 未設定時は -1 を返す
	    bundle.putString(ID, pref.getString(ID, "-1"));
	    // Both the "id" and "ID" keys carry the value stored under "id", so senders that read
	    // either key get the same id.
	    bundle.putString("ID", pref.getString("id", "-1"));
        bundle.putInt(BootM, pref.getInt(BootM, -1));
        bundle.putString("PackageName", context.getPackageName());
        // Result extras only reach the sender for ordered broadcasts, where they arrive in its
        // ResultReceiver.
        setResultExtras(bundle); // 呼び出し元へデータを返す準備。
    }

	// id 下記は優先順位 id>ID (OLD_CLASS)
	public static void getDeviceUUID(Global global_) {
		DataBroadcastReceiver.global = global_;
		if (Global.isDebug){
			Toast.makeText(DataBroadcastReceiver.global.activity, "デバッグ ユーザー", Toast.LENGTH_LONG).show();
		}
        // A non-empty saved value becomes deviceUUID; otherwise deviceUUID stays as it is, and
        // later checks treat a length of 0 as "no id yet".
        String savedUUID = DataBroadcastReceiver.global.mNative.loadString(STR_deviceUUID);
        if (savedUUID != null && 0 != savedUUID.length()) {
            DataBroadcastReceiver.global.deviceUUID = DataBroadcastReceiver.global.mNative.initDeviceUUID(savedUUID);
        }


		SharedPreferences pref = DataBroadcastReceiver.global.activity.getSharedPreferences(DataBroadcastReceiver.global.activity.getPackageName() + "." +
                ID, Context.MODE_PRIVATE);

        // 今月起動したことを記録
        SharedPreferences.Editor edit = pref.edit();

        // isBoot compares this stored month with Game.getMonth() for the current month.
        edit.putInt(DataBroadcastReceiver.BootM, Game.getMonth());
        edit.apply();

		// 今ある兄弟アプリを取得保存


        installAppName = Utility.getInstallApp(DataBroadcastReceiver.global.activity, "selvevik.", false);
        installAppName.remove(DataBroadcastReceiver.global.activity.getPackageName()); // 自分自身は除外


        // The size is taken before the loop so the appended entries are not revisited; [a, b]
        // becomes [a, b, aOLD_CLASS, bOLD_CLASS], so each "selvevik." sibling is queried under
        // both receiver class names.
        int size = installAppName.size();

        for (int i = 0; i < size; i++) {
            installAppName.add(installAppName.get(i) + OLD_CLASS);
        }

        // Packages matching "melriria." are added untagged, so they are queried only under
        // className.
        installAppName.addAll(Utility.getInstallApp(DataBroadcastReceiver.global.activity, "melriria.", false));

        installAppName.remove(DataBroadcastReceiver.global.activity.getPackageName()); // 自分自身は除外


		// With siblings present, id creation is left to the asynchronous ResultReceiver chain
		// instead of happening here.
		if (installAppName.size() > 0) {
			// 兄弟アプリがある場合は順にデータを問い合わせる
			serchOtherAppData(DataBroadcastReceiver.global.activity);

        } else if (DataBroadcastReceiver.global.deviceUUID.length() == 0) {
            // UUIDがまだない場合は新規作成
            makeFirstDeviceUUID(DataBroadcastReceiver.global, null);
        }
	}

    /**
     * Takes the first queued package and removes it; an empty queue ends the chain.
     */
    private static void serchOtherAppData(Context context) {
        if (installAppName.size() == 0) {
            return;
        }

        String packageName = installAppName.get(0);
        installAppName.remove(0);
        Intent intent = new Intent();
        if (packageName.indexOf(OLD_CLASS) == -1) {
            intent.setComponent(new ComponentName(packageName, className));
        } else {
            intent.setComponent(new ComponentName(packageName.substring(0, packageName.indexOf(OLD_CLASS)), className_old));
        }
        // The query starts with "-1" values; if no receiver sets result extras, ResultReceiver
        // falls back to these, which count as "no id".
        intent.putExtra(ID, "-1");    //idがnullの場合もOKにする
	    intent.putExtra("ID", "-1");
        intent.putExtra(BootM, -1);

        // ResultReceiver is the final receiver of the ordered broadcast, so it is called for every
        // query, letting the chain continue to the next package.
        context.sendOrderedBroadcast(intent, null, new ResultReceiver(), null, 0, null, null);
    }

    private static class ResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // 問い合わせ先アプリからの結果を受け取る
            Bundle result = getResultExtras(false);

            if (result == null) {
                // 結果が返されなかった場合は送信時の値を使う
                result = intent.getExtras();
            }
            // Only the first valid id is adopted; once deviceUUID is set, later replies only
            // update boot months.
            if (DataBroadcastReceiver.global.deviceUUID.length() == 0) {
                String id = result.getString(ID);
                if (id == null) {
                    id = result.getString("ID");
                }
                if (id != null && !id.equals("-1")) {
                    // 兄弟アプリからidを受け取った
                    DataBroadcastReceiver.makeFirstDeviceUUID(DataBroadcastReceiver.global, id);
                } else {
                    // 問い合わせ先が残っていなければ新規作成
                    if (DataBroadcastReceiver.installAppName.size() == 0) {
                        // The last query also failed to supply an id, so a new random one is made.
                        DataBroadcastReceiver.makeFirstDeviceUUID(DataBroadcastReceiver.global, null);
                    }
                }
            }

            // Bundle.getInt gives 0 when the key is absent; with the fallback extras it gives -1.
            int mon = result.getInt(BootM);
            String target;

            // "PackageName" exists only when a sibling's onReceive actually answered, so fallback
            // results store no month.
            target = result.getString("PackageName");
            if (target != null) {
                // Preferences file named after the sibling package, which isBoot reads later.
                SharedPreferences pref = DataBroadcastReceiver.global.activity.getSharedPreferences(target, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();

                edit.putInt(DataBroadcastReceiver.BootM, mon);
                edit.apply();
                Global.trace("起動月  " + target + "  " + mon);
            }


            // Each reply starts the next query, so siblings are contacted strictly one after
            // another.
            serchOtherAppData(context); // 次の兄弟アプリへ問い合わせる
        }
    }

    /**
     * A null uuid means no sibling had an id, so a random one is generated; a non-null one is
     * adopted as is.
     */
    static private void makeFirstDeviceUUID(Global global, String uuid) {
        String id = uuid;
        if(id==null){
            // デバイスIDが一つも存在しない場合
            id = UUID.randomUUID().toString(); // JNIまで不要なので JAVA関数を利用
        }
        SharedPreferences pref = global.activity.getSharedPreferences(global.activity.getPackageName() + "." + ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        // Written to this app's own id file so that onReceive can hand it to siblings that ask
        // later.
        edit.putString(ID, id);
        edit.apply();
        Global.trace("setDeviceUUID_inSharedPreferences",global.activity.getPackageName() + "." + ID);

        global.mNative.saveString(STR_deviceUUID, id);
        global.deviceUUID = global.mNative.initDeviceUUID(id);
        Global.trace("ceviceUUID MAKE  " + uuid + " , " + global.deviceUUID);
    }

    /**
     * True for this app itself; for others, true only when the month recorded from that sibling's
     * reply equals the current month, and -1 (never recorded) gives false.
     */
    static public boolean isBoot(Context context, String packageName) {
        if (context.getPackageName().equals(packageName)) {
            return true;
        }
        SharedPreferences pref = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);

        Global.trace("今月起動した? " + packageName + "  " + Game.getMonth() + " = " + pref.getInt(BootM, -1));
        int bootMonth = pref.getInt(BootM, -1);

        if (Game.getMonth() != bootMonth) {
            return false;
        } else {
            return true;
        }
    }

}
