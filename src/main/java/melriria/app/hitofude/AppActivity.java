/*
 * Game activity that, after CommonActivity setup, stores in global an AlarmUtility bound to
 * AlarmReceiver.
 */
package melriria.app.hitofude;

import android.os.Bundle;

import jp.selvevik.globalClass.AlarmUtility;

import melriria.app.common.CommonActivity;

public class AppActivity extends CommonActivity {

    @Override public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        global.alarm  = new AlarmUtility(this, AlarmReceiver.class,global);
    }
}
