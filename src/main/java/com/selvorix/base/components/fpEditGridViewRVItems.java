/*
 * Keeps an unsorted list of entries that are either section headers or items, and derives from it
 * the ordered sequence a grid shows. Items collected for a null group code come first, then each
 * visible section in order, each followed by the visible items whose group code matches that
 * section's code; items of hidden sections or unknown groups are left out. Positions are
 * recomputed by scanning the list on each query, with no cached index. Changes go out through one
 * IRVItemsChangedCallback, and each item added here has its content callback wired to
 * notifyElementChanged so setter edits reach it too.
 */
package com.selvorix.base.components;

import android.graphics.drawable.Drawable;

import com.selvorix.base.common.pBasics;

import java.util.ArrayList;

public class fpEditGridViewRVItems {
    public enum rvItemKind {
        Section,
        Item
    }

    /**
     * One entry: code identifies it in every lookup, kind decides header or item, groupCode ties
     * an item to a section's code, and order sorts entries within their group. Only some setters
     * fire the content callback; setVisible, setGroupCode, setOrder and setCode change fields
     * silently.
     */
    public static class rvItem {
        public interface IRVItemContentChangedCallback {
            void onContentChanged(rvItem source);
        }

        public String code;
        public String caption;
        public Drawable image;
        public Object infoExtra;
        public rvItemKind kind;
        public boolean visible;
        public boolean enabled;
        public String groupCode;
        public int order;
        public IRVItemContentChangedCallback contentChangedCallback;

        public rvItem(
                String groupCode,
                String code,
                String caption,
                Drawable image,
                Object infoExtra,
                int order) {
            this(rvItemKind.Item,groupCode,code,caption,image,infoExtra,order);
        }

        public rvItem(
                rvItemKind kind,
                String groupCode,
                String code,
                String caption,
                Drawable image,
                Object infoExtra,
                int order) {
            this(kind,groupCode,code,caption,image,infoExtra,order,true,true);
        }

        public rvItem(
                rvItemKind kind,
                String groupCode,
                String code,
                String caption,
                Drawable image,
                Object infoExtra,
                int order,
                boolean visible,
                boolean enabled) {
            this.code = code;
            this.caption  = caption;
            this.image = image;
            this.infoExtra = infoExtra;
            this.kind = kind;
            this.visible=visible;
            this.enabled=enabled;
            this.groupCode=groupCode;
            this.order=order;
        }

        public void fireContentChangedCallback() {
            if (this.contentChangedCallback != null) this.contentChangedCallback.onContentChanged(this);
        }

        /**
         * Returns this so the callback can be attached in the same expression that creates the
         * item, as addItem does.
         */
        public rvItem setContentChangedCallback(IRVItemContentChangedCallback callback) {
            this.contentChangedCallback = callback;
            return this;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
            fireContentChangedCallback();
        }

        public Drawable getImage() {
            return image;
        }

        public void setImage(Drawable image) {
            this.image = image;
            fireContentChangedCallback();
        }

        public Object getInfoExtra() {
            return infoExtra;
        }

        public void setInfoExtra(Object infoExtra) {
            this.infoExtra = infoExtra;
            fireContentChangedCallback();
        }

        public rvItemKind getKind() {
            return kind;
        }

        public void setKind(rvItemKind kind) {
            this.kind = kind;
            fireContentChangedCallback();
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            // Fires nothing; changeItemStatusVisibilityByCode follows it with
            // notifyInvalidationRequested so the adapter recounts.
            this.visible = visible;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            fireContentChangedCallback();
        }

        public String getGroupCode() {
            return groupCode;
        }

        public void setGroupCode(String groupCode) {
            this.groupCode = groupCode;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }
    }

    public interface IRVItemsChangedCallback {
        void onElementAdded();
        void onElementRemoved();
        void onElementChanged(rvItem item);
        void onInvalidationRequested();
    }

    public ArrayList<rvItem> itemList; // Lista de Elementos sin ordenar
    /**
     * Only one callback is held at a time; each notify method does nothing while it is null.
     */
    public IRVItemsChangedCallback changedCallback;

    public final void notifyElementAdded() {
        if (this.changedCallback != null) this.changedCallback.onElementAdded();
    }

    public final void notifyElementChanged(rvItem sourceItem) {
        if (this.changedCallback != null) this.changedCallback.onElementChanged(sourceItem);
    }

    public final void notifyElementRemoved() {
        if (this.changedCallback != null) this.changedCallback.onElementRemoved();
    }

    public final void notifyInvalidationRequested() {
        if (this.changedCallback != null) this.changedCallback.onInvalidationRequested();
    }

    // Codes of the visible items of the given group, sorted by ascending order
    public final ArrayList<String> collectVisibleGroupCodes(String groupCode) {
        ArrayList<String> result = new ArrayList<>();
        boolean seguir = true;

        rvItem latestItem = null;
        // Selection by repeated passes: each pass picks, among the group's visible items not yet
        // in result, the one with the lowest order and adds its code, stopping when a pass finds
        // none, so cost grows with the square of the list size. Because >= lets a later
        // equal-order item replace an earlier one, ties come out in reverse list order: A(order
        // 2), B(1), C(1) yield C, B, A.
        while (seguir) {
            latestItem = null;
            for (rvItem item:itemList) {
                // Section entries are never collected here, even when their group code matches.
                if (item.getKind()==rvItemKind.Item) {
                    if (item.isVisible()) {
                        if (pBasics.isEquals(groupCode, item.getGroupCode())) {
                            // Skipping codes already taken is what lets each pass move on to the
                            // next lowest order.
                            if (!result.contains(item.getCode())) {
                                if (latestItem == null || latestItem.getOrder()>=item.getOrder()) latestItem = item;
                            }
                        }
                    }
                }
            }
            if (latestItem==null)
                seguir = false;
            else
                result.add(latestItem.getCode());
        }
        return result;
    }

    // Visible section with the lowest order after the given section (or the first one when none is given)
    public final rvItem findSectionAfter(String groupCode) {
        // When groupCode is null or matches no entry, latestItem is null and the search returns
        // the visible section with the lowest order, the earliest listed on ties.
        rvItem latestItem = getItemByCode(groupCode);
        rvItem result = null;
        for (rvItem item:itemList) {
            if (item.getKind()==rvItemKind.Section) {
                if (item.isVisible()) {
                    // Otherwise a section qualifies if it sorts after latestItem, by higher order
                    // or by equal order and a later list index, and the lowest qualifying order
                    // wins, the earliest listed on ties; sections A(1), B(2), C(1) in list order
                    // are visited A, C, B.
                    boolean ok = false;
                    if (latestItem == null) {
                        if (result == null || result.getOrder() > item.getOrder()) {
                            ok = true;
                        }
                    }
                    else
                        ok = ((item.getOrder() > latestItem.getOrder()
                                || (item.getOrder() == latestItem.getOrder() && itemList.indexOf(item) > itemList.indexOf(latestItem)))
                                && (result == null || result.getOrder() > item.getOrder()));
                    if (ok)
                        result = item;
                }
            }
        }

        return result;
    }


    public fpEditGridViewRVItems() {
        super();
        this.itemList = new ArrayList<>();
    }

    public int getItemsCount() {
        return this.itemList.size();
    }

    public ArrayList<rvItem> getItems() {
        return this.itemList;
    }

    /**
     * Returns the first entry whose code matches; a null code always gives null, so addItem never
     * finds a null code already present.
     */
    public rvItem getItemByCode(String code) {
        if (code == null) return null;
        for (rvItem item:itemList) {
            if (pBasics.isEquals(code,item.getCode())) return item;
        }
        return null;
    }

    public final void hideItemByCode(String code) {
        changeItemStatusVisibilityByCode(code,false);
    }

    public final void showItemByCode(String code) {
        changeItemStatusVisibilityByCode(code,true);
    }

    public void disableItemByCode(String code) {
        changeItemStatusByCode(code,false);
    }

    public void enableItemByCode(String code) {
        changeItemStatusByCode(code,true);
    }

    public void changeItemStatusVisibilityByCode(String code, boolean visible) {
        // Only the first matching entry changes, and no notification goes out when no code
        // matches.
        for (rvItem item:itemList) {
            if (pBasics.isEquals(code,item.getCode())) {
                item.setVisible(visible);
                // Needed because setVisible fires nothing; this request is what makes the adapter
                // recount positions.
                this.notifyInvalidationRequested();
                break;
            }
        }
    }

    public void changeItemStatusByCode(String code, boolean enabled) {
        for (rvItem item:itemList) {
            if (pBasics.isEquals(code,item.getCode())) {
                // setEnabled fires the item's content callback, which for items added here becomes
                // notifyElementChanged.
                item.setEnabled(enabled);
                break;
            }
        }
    }

    public void addItem(rvItemKind kind,String groupCode,String code, String caption, Drawable image,Object infoExtra,int order,boolean visible,boolean enabled) {
        // A code already present is ignored without notification, so the first entry with a code
        // keeps it.
        if (getItemByCode(code) == null) {
            // Wiring the content callback here routes the firing setters of rvItem through
            // notifyElementChanged.
            itemList.add(new rvItem(kind,groupCode,code,caption,image,infoExtra,order,visible,enabled).setContentChangedCallback(new rvItem.IRVItemContentChangedCallback() {
                @Override
                public void onContentChanged(rvItem source) {
                    notifyElementChanged(source);
                }
            }));
            this.notifyElementAdded();
        }
    }

    /**
     * Same as above, with visible and enabled both true.
     */
    public void addItem(rvItemKind kind,String groupCode,String code, String caption, Drawable image,Object infoExtra,int order) {
        if (getItemByCode(code) == null) {
            itemList.add(new rvItem(kind,groupCode,code,caption,image,infoExtra, order).setContentChangedCallback(new rvItem.IRVItemContentChangedCallback() {
                @Override
                public void onContentChanged(rvItem source) {
                    notifyElementChanged(source);
                }
            }));
            this.notifyElementAdded();
        }
    }

    /**
     * Same again, with kind Item.
     */
    public void addItem(String groupCode,String code, String caption, Drawable image,Object infoExtra,int order) {
        if (getItemByCode(code) == null) {
            itemList.add(new rvItem(groupCode,code,caption,image,infoExtra, order).setContentChangedCallback(new rvItem.IRVItemContentChangedCallback() {
                @Override
                public void onContentChanged(rvItem source) {
                    notifyElementChanged(source);
                }
            }));
            this.notifyElementAdded();
        }
    }

    /**
     * Existing entries keep their kind, group code, visibility and enabled state; only caption,
     * image, infoExtra and order are replaced.
     */
    public void addItemOrUpdate(rvItemKind kind,String groupCode,String code, String caption, Drawable image,Object infoExtra,int order) {
        if (getItemByCode(code) == null) {
            itemList.add(new rvItem(kind,groupCode,code,caption,image,infoExtra, order).setContentChangedCallback(new rvItem.IRVItemContentChangedCallback() {
                @Override
                public void onContentChanged(rvItem source) {
                    notifyElementChanged(source);
                }
            }));
            this.notifyElementAdded();
        } else {
            rvItem item = getItemByCode(code);
            // Fields are written directly rather than through the setters, so one
            // notifyElementChanged goes out instead of one per setter.
            item.caption = caption;
            item.image = image;
            item.infoExtra = infoExtra;
            item.order = order;
            notifyElementChanged(item);
        }
    }

    public void removeItem(String code) {
        for (rvItem item:itemList) {
            if (pBasics.isEquals(code,item.getCode())) {
                // Breaking right after remove keeps the loop from advancing its iterator over the
                // changed list, which would throw ConcurrentModificationException.
                itemList.remove(item);
                this.notifyElementRemoved();
                break;
            }
        }
    }

    public void setItemsChangedCallback(IRVItemsChangedCallback callback) {
        this.changedCallback = callback;
    }

    public int getVisibleItemsCount() {
        // Counts the sequence that getVisibleItemAtPosition walks: items for a null group code,
        // then for each visible section one header plus its visible items. Root items X, Y and
        // section S holding a and b give 2 + (1 + 2) = 5.
        int result = collectVisibleGroupCodes(null).size();
        rvItem seccion = findSectionAfter(null);
        while (seccion!=null) {
            result += 1 + collectVisibleGroupCodes(seccion.getCode()).size();
            seccion = findSectionAfter(seccion.getCode());
        }
        return result;
    }

    public rvItem getVisibleItemAtPosition(int idx) {
        // Starts at -1 and increments before each comparison, so the first entry is position 0; in
        // the example above 0 is X, 2 is S and 4 is b, and any idx outside 0 to 4 returns null.
        int currentPosition = -1;

        ArrayList<String> groupCodeItems = collectVisibleGroupCodes(null);
        for (String groupCodeItem:groupCodeItems) {
            currentPosition++;
            if (currentPosition==idx) return getItemByCode(groupCodeItem);
        }
        rvItem seccion = findSectionAfter(null);
        while (seccion!=null) {
            currentPosition++;
            if (currentPosition==idx) return seccion;

            ArrayList<String> subGroupCodeItems = collectVisibleGroupCodes(seccion.getCode());
            for (String subGroupCodeItem:subGroupCodeItems) {
                currentPosition++;
                if (currentPosition==idx) return getItemByCode(subGroupCodeItem);
            }
            seccion = findSectionAfter(seccion.getCode());
        }
        return null;
    }

    public int getPositionForVisibleItem(String groupCode) {
        // Walks the same sequence as getVisibleItemAtPosition and matches item and section codes
        // alike; a hidden or absent code gives -1.
        int currentPosition = -1;

        ArrayList<String> groupCodeItems = collectVisibleGroupCodes(null);
        for (String groupCodeItem:groupCodeItems) {
            currentPosition++;
            if (pBasics.isEquals(groupCodeItem, groupCode)) return currentPosition;
        }

        rvItem seccion = findSectionAfter(null);
        while (seccion!=null) {
            currentPosition++;
            if (pBasics.isEquals(seccion.getCode(),groupCode)) return currentPosition;

            ArrayList<String> subGroupCodeItems = collectVisibleGroupCodes(seccion.getCode());
            for (String subGroupCodeItem:subGroupCodeItems) {
                currentPosition++;
                if (pBasics.isEquals(subGroupCodeItem,groupCode)) return currentPosition;
            }
            seccion = findSectionAfter(seccion.getCode());
        }

        return -1;
    }

}
