/*
 * Lists the widgets on a panel in a dialog and reports the one picked. The widget list and panel
 * are static and shared across instances. refreshWidgetList rebuilds the list from the panel's
 * children, and the constructor hands it to ListAdapterWidget along with the callback and the
 * dialog. A row tap dismisses the dialog and passes that widget's view to onSelect.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class ClassSelectorPanelWidgets {
    CallbackInterface callBack = null;
    /**
     * Static, so each refreshWidgetList call clears and refills this same list for every holder of
     * it.
     */
    static ArrayList<ClassWidgetInfo> widgetList = new ArrayList<>();
    static RelativeLayout panel;

    static class ClassWidgetInfo {
        public String name = "";
        int ID = 0, databaseID = 0, order = 0;
        CustomView_base widgetView = null;
    }

    interface CallbackInterface {
        void onSelect(CustomView_base widget);

        void onSettings(CustomView_base widget);

        void onBack(CustomView_base widget);

        void onFront(CustomView_base widget);

        void onBackOne(CustomView_base widget);

        void onFrontOne(CustomView_base widget);
    }

    /**
     * Every child of the panel must be a CustomView_base or the cast throws ClassCastException;
     * order records the child index, so the list follows the panel's child order.
     */
    static void refreshWidgetList(RelativeLayout panel) {
        widgetList.clear();
        for (int i = 0; i < panel.getChildCount(); i++) {
            ClassWidgetInfo wi = new ClassWidgetInfo();
            CustomView_base w = (CustomView_base) panel.getChildAt(i);
            wi.ID = w.getType();
            wi.databaseID = w.getDatabaseID();
            wi.order = i;
            wi.name = ActivityMain.getWidgetNameByType(wi.ID);
            wi.widgetView = w;
            widgetList.add(wi);
        }
    }

    public ClassSelectorPanelWidgets(final Context context, final RelativeLayout panelWidget,
                                     final CallbackInterface callbackInterface) {
        // With no panel or no children, the constructor returns without showing a dialog and
        // leaves the static panel and list as they were.
        if (panelWidget == null) return;
        if (panelWidget.getChildCount() == 0) return;
        panel = panelWidget;
        callBack = callbackInterface;
        refreshWidgetList(panel);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_string_list_selector_no_title);
        ListView LV = (ListView) dialog.findViewById(R.id.LV_list);
        ListAdapterWidget adapterWidget = new ListAdapterWidget(context, widgetList);
        adapterWidget.callBack = callbackInterface;
        adapterWidget.dialog = dialog;
        LV.setAdapter(adapterWidget);
        LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                ClassWidgetInfo widget = widgetList.get(position);
                if (callBack != null) callBack.onSelect(widget.widgetView);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
