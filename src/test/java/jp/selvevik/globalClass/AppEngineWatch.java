package jp.selvevik.globalClass;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: an engine that records what Java hands it; it answers as the stand-in unless told otherwise. */
public class AppEngineWatch extends Native {
    public final List<String> calls = new CopyOnWriteArrayList<>();
    boolean backAnswer = true, notchAnswer = true, snsAnswer = false;
    int moreTicks = 0; // how many more background ticks mainLoop asks for

    AppEngineWatch(Global global) { super(global); }

    /** Puts a watcher where the started app's code reaches the engine. */
    public static AppEngineWatch on(Global global) {
        AppEngineWatch w = new AppEngineWatch(global);
        global.mNative = w;
        return w;
    }

    private void rec(Object... a) {
        StringBuilder s = new StringBuilder();
        for (Object o : a) s.append(s.length() == 0 ? "" : " ").append(o instanceof Float ? String.format(Locale.US, "%.3f", o) : o);
        calls.add(s.toString());
    }

    @Override public void onDeepLinkQuery(String query) { rec("onDeepLinkQuery", query); }
    @Override public void appOnStart() { rec("appOnStart"); }
    @Override public void appOnPause() { rec("appOnPause"); }
    @Override public void appOnStop() { rec("appOnStop"); }
    @Override public void appOnDestroy() { rec("appOnDestroy"); }
    @Override public boolean mainLoop(int frame) { rec("mainLoop", frame); return moreTicks-- > 0; }
    @Override public boolean onPressBackButton() { rec("onPressBackButton"); return backAnswer; }
    @Override public void showEndAlert() { rec("showEndAlert"); }
    @Override public boolean onPostSNS(String name, int cardNo) { rec("onPostSNS", name, cardNo); return snsAnswer; }
    @Override public void rankingEndCardScene() { rec("rankingEndCardScene"); }
    @Override public boolean onNotchSize(boolean isNotch, float a, float b) { rec("onNotchSize", isNotch, a, b); return notchAnswer; }
    @Override public void appTouches(int id, float x, float y, int action) { rec("appTouches", id, x, y, action); }
    @Override public void appTouchesBeganAsync() { rec("appTouchesBeganAsync"); }
    @Override public void onSurfaceCreated() { rec("onSurfaceCreated"); }
    @Override public void initSurface(float a, float b, int c, int d, int e, int f, int g, int h, int i, int j, float k, float l) {
        rec("initSurface", a, b, c, d, e, f, g, h, i, j, k, l);
    }
}
