package com.lorvovik.virtuino;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class ScratchSweepTest {
    @Test
    public void sweep() throws Exception {
        ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain a = c.get();
        ActivityMain.IV_edit.performClick();
        ShadowLooper.idleMainLooper();
        StringBuilder out = new StringBuilder();
        for (int k = 0; k < ActivityMain.ADD_WIDGET_LIST.length; k++) {
            int type = ActivityMain.ADD_WIDGET_LIST[k][0];
            try {
                ActivityMain.IV_add.performClick();
                ShadowLooper.idleMainLooper();
                Dialog list = ShadowDialog.getLatestDialog();
                ListView LV = list.findViewById(android.R.id.list);
                LV.performItemClick(null, k, k);
                ShadowLooper.idleMainLooper();
                Dialog d = ShadowDialog.getLatestDialog();
                if (d == list || !d.isShowing()) { out.append(type).append(": no dialog\n"); continue; }
                if (k % 6 == 0) Start.writePng(a.getWindow().getDecorView(), "target/sweep_" + type + ".png");
                View ok = d.findViewById(R.id.TV_ios_ok);
                if (ok == null) { out.append(type).append(": not ios dialog\n"); continue; }
                ok.performClick();
                ShadowLooper.idleMainLooper();
                out.append(type).append(": ").append(d.isShowing() ? "still showing " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() : "ok").append('\n');
                if (d.isShowing()) d.dismiss();
                CustomView_base w = (CustomView_base) ActivityMain.getActivePanel().getChildAt(ActivityMain.getActivePanel().getChildCount() - 1);
                w.onDelete(); ActivityMain.getActivePanel().removeView(w);
            } catch (Throwable e) {
                java.io.StringWriter sw = new java.io.StringWriter();
                e.printStackTrace(new java.io.PrintWriter(sw));
                String[] lines = sw.toString().split("\n");
                out.append(type).append(": EXC ");
                for (int i = 0; i < Math.min(8, lines.length); i++) out.append(lines[i]).append(" | ");
                out.append('\n');
                for (Dialog dd : ShadowDialog.getShownDialogs()) if (dd.isShowing()) dd.dismiss();
            }
        }
        System.out.println("SWEEP\n" + out);
        RelativeLayout p = ActivityMain.getActivePanel();
        System.out.println("children " + p.getChildCount());
        ActivityMain.IV_edit.performClick();
        ShadowLooper.idleMainLooper();
        ActivityServers.addServerToEnabledServersList(ActivityMain.controller.getOneServer(1));
        ActivityMain.startConnection();
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        Start.writePng(a.getWindow().getDecorView(), "target/sweep_run.png");
        System.out.println("END");
    }
}
