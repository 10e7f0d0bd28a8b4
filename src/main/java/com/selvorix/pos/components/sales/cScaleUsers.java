/*
 * Lays out a horizontally scrolling row of cScaleUserButton tiles, one per user from
 * cDBUsers.getRegularScaleUsersWithoutAdmin. Each tile's tap or long press is relayed as
 * onSelectUser or onLongSelectUser with the user's code. createVisualComponent must run before
 * updateEmployees, which asks every tile to refresh its pending-ticket display.
 */
package com.selvorix.pos.components.sales;

import android.content.ContentValues;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.database.cDBUsers;

import java.util.ArrayList;

public class cScaleUsers extends LinearLayout {

    /**
     * Filled, along with buttons, only by createVisualComponent.
     */
    public ArrayList<ContentValues> users;
    public cScaleUserButton[] buttons;
    public iScaleUsersCallback callback;

    public cScaleUsers(Context context) {
        super(context);
    }
    public interface iScaleUsersCallback {
        void onSelectUser(String userCode);
        void onLongSelectUser(String userCode);
    }

    private int getNumberOfEmployees() {
        if (users==null) return 0;
        return users.size();
    }

    /**
     * Adds this view to viewGroup, then builds a scroll view holding a horizontal row. Clipping is
     * off in that row so the tiles can draw past their bounds.
     */
    public void createVisualComponent(ViewGroup viewGroup) {
        int buttonSizeDp = pBasics.DPtoPixels(80);

        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewGroup.addView(this);

        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, // Ocupa todo el ancho disponible
                ViewGroup.LayoutParams.WRAP_CONTENT // Adaptar altura al contenido
        );

        scrollView.setLayoutParams(scrollViewParams);
        this.addView(scrollView);

        LinearLayout innerLayout = new LinearLayout(getContext());
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams buttonsLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        innerLayout.setClipToPadding(false);
        innerLayout.setClipChildren( false);
        innerLayout.setLayoutParams(buttonsLayoutParams);

        scrollView.addView(innerLayout);

        users = cDBUsers.getRegularScaleUsersWithoutAdmin();

        // The array is sized from the user list. Each tile is told whether it is first or last;
        // with 3 users, index 0 is marked first and index 2 last.
        buttons = new cScaleUserButton[getNumberOfEmployees()];
        int pIndice = 0;
        for (ContentValues pUserRow : users) {
            buttons[pIndice] = new cScaleUserButton(getContext());
            buttons[pIndice] = buttons[pIndice].createVisualComponent(pUserRow, pIndice == 0, pIndice==getNumberOfEmployees()-1).setScaleUserButtonCallback(buttonCallback);
            innerLayout.addView(buttons[pIndice]);

            pIndice++;
        }
    }

    public void setScaleUsersCallback(iScaleUsersCallback callback) {
        this.callback = callback;
    }

    /**
     * One relay object is shared by all tiles, and it reads callback when each event fires, so
     * setting the callback later still takes effect.
     */
    public cScaleUserButton.IScaleUserButtonCallback buttonCallback = new cScaleUserButton.IScaleUserButtonCallback() {
        @Override
        public void onClick(String code) {
            if (callback!=null) callback.onSelectUser(code);
        }
        @Override
        public void onLongClick(String code) {
            if (callback!=null) callback.onLongSelectUser(code);
        }
    };

    /**
     * Throws if called before createVisualComponent, because buttons is still null then.
     */
    public void updateEmployees() {
        for (int i=0;i<buttons.length;i++) {
            buttons[i].updateEmployeeInformation();
        }
    }
}
