/*
 * Holds the permission model as one flat list of sections and items, linked by each item's group
 * code, and works out the display order from it on every query. Sections are walked from the
 * lowest order upward with findNextSection. Each section's visible items are collected by
 * getVisibleItemsByGroup, also in ascending order. Position lookups count through this sequence
 * with ungrouped items first. Changes to caption, enabled state or kind travel from a
 * PermissionItem through its content callback to the list's changedCallback, while additions,
 * removals and visibility changes fire their own list-level events.
 */
package com.selvorix.base.components;

import com.selvorix.base.common.pBasics;

import java.util.ArrayList;

public class fpEditGridViewPermissionItems {

    public enum ItemKind {
        Section, Item;
    }

    public static class PermissionItem {

        public ItemKind kind;
        public String code;
        public String user = null;
        public String caption;
        public boolean visible;
        public boolean enabled;
        /**
         * status is the checkbox state. No constructor sets it, so it starts false, and user
         * starts null; setStatus and setUser fire no callback.
         */
        public boolean status;
        public IPermissionItemContentChangedCallback contentChangedCallback;
        public String groupCode;
        public int order;

        public interface IPermissionItemContentChangedCallback {
            void onContentChanged(PermissionItem sender);
        }

        //region Constructor
        public PermissionItem(String groupCode, String code,String caption, int order) {
            // Defaults to the Item kind, visible and enabled.
            this(ItemKind.Item,groupCode,code,caption,order,true,true);
        }

        public PermissionItem(ItemKind kind,String groupCode, String code,String caption, int order) {
            this(kind,groupCode,code,caption,order,true,true);
        }

        public PermissionItem(ItemKind kind,String groupCode, String code, String caption, int order, boolean visible,boolean enabled) {
            this.code=code;
            this.caption=caption;
            this.kind=kind;
            this.visible=visible;
            this.enabled=enabled;
            this.groupCode=groupCode;
            this.order=order;
        }
        //endregion

        //region Eventos

        public void fireContentChangedCallback() {
            if (this.contentChangedCallback!=null) this.contentChangedCallback.onContentChanged(this);
        }

        public PermissionItem setContentChangedCallback(IPermissionItemContentChangedCallback contentChangedCallback) {
            this.contentChangedCallback=contentChangedCallback;
            return this;
        }

        //endregion

        //region Setters

        public void setCaption(String newCaption) {
            // Caption, enabled and kind changes fire the content callback; the visibility, status,
            // user, group, order and code setters do not.
            this.caption=newCaption; fireContentChangedCallback();
        }

        public void setVisible(boolean newVisible) {
            this.visible=newVisible;
        }

        public void setEnabled(boolean newEnabled) {
            this.enabled=newEnabled; fireContentChangedCallback();
        }

        public void setStatus(boolean newStatus) {
            this.status=newStatus;
        }
        public void setUser(String newUser) {
            this.user=newUser;
        }

        public void setKind(ItemKind newKind) {
            this.kind=newKind; fireContentChangedCallback();
        }

        public void setGroupCode(String newGroupCode) {
            this.groupCode=newGroupCode;
        }

        public void setOrder(int newOrder) {
            this.order=newOrder;
        }

        public void setCode(String newCode) {
            this.code=newCode;
        }

        //endregion

        //region Getters

        public int getOrder() { return this.order; }

        public String getCaption() { return this.caption; }

        public String getGroupCode() { return this.groupCode; }

        public ItemKind getKind() { return this.kind; }

        public String getCode() { return this.code; }

        public boolean isEnabled() { return this.enabled; }
        public boolean getStatus() { return this.status; }
        public String getUser() { return this.user; }
        public boolean isVisible() { return this.visible; }

        //endregion

    }

    /**
     * A single listener receives every list event, and each fire method does nothing while it is
     * null.
     */
    public interface IPermissionItemsChangedCallback {
        void onElementAdded();
        void onElementRemoved();
        void onElementChanged(PermissionItem element);
        void onInvalidationRequested();
    }

    /**
     * Kept in insertion order. Display order comes from each entry's order field, with list
     * position breaking ties.
     */
    public ArrayList<PermissionItem> items = new ArrayList<PermissionItem>();
    public IPermissionItemsChangedCallback changedCallback;

    //region Eventos

    public final void fireElementChanged(PermissionItem element) {
        if (this.changedCallback!=null) this.changedCallback.onElementChanged(element);
    }

    public final void fireInvalidationRequested() {
        if (this.changedCallback!=null) this.changedCallback.onInvalidationRequested();
    }

    public final void fireElementAdded() {
        if (this.changedCallback!=null) this.changedCallback.onElementAdded();
    }

    public final void fireElementRemoved() {
        if (this.changedCallback!=null) this.changedCallback.onElementRemoved();
    }

    public void setItemsChangedCallback(IPermissionItemsChangedCallback callback) {
        this.changedCallback=callback;
    }

    //endregion Eventos

    //region Propiedades

    public ArrayList<PermissionItem> getItems() {
        return items;
    }

    public void addItem(String sectionCode,String code,String caption,int order) {
        // A duplicate code is ignored without any event. The new item's content callback is wired
        // to fireElementChanged, so edits to the item reach the list listener.
        if (getItemByCode(code)==null) {
            items.add(
                    new PermissionItem(sectionCode,code, caption,order).
                            setContentChangedCallback(new PermissionItem.IPermissionItemContentChangedCallback() {
                                @Override
                                public void onContentChanged(PermissionItem sender) {
                                    fireElementChanged(sender);
                                }
                            })
            );
            fireElementAdded();
        }
    }

    public void addItem(ItemKind kind, String sectionCode,String code,String caption, int order) {
        if (getItemByCode(code)==null) {
            items.add(
                    new PermissionItem(kind,sectionCode,code, caption,order).
                            setContentChangedCallback(new PermissionItem.IPermissionItemContentChangedCallback() {
                                @Override
                                public void onContentChanged(PermissionItem sender) {
                                    fireElementChanged(sender);
                                }
                            })
            );
            fireElementAdded();
        }
    }

    /**
     * Same as the first addItem, but with an explicit kind and explicit visibility and enabled
     * state.
     */
    public void addItem(ItemKind kind, String sectionCode,String code,String caption,int order, boolean visible, boolean enabled) {
        if (getItemByCode(code)==null) {
            items.add(
                    new PermissionItem(kind,sectionCode,code, caption,order,visible,enabled).
                            setContentChangedCallback(new PermissionItem.IPermissionItemContentChangedCallback() {
                                @Override
                                public void onContentChanged(PermissionItem sender) {
                                    fireElementChanged(sender);
                                }
                            })
            );
            fireElementAdded();
        }
    }

    public void removeItem(String code) {
        for (PermissionItem i:items) {
            if (pBasics.isEquals(code,i.code)) {
                // Stopping right after remove avoids continuing the for-each over a changed list,
                // which would throw ConcurrentModificationException. Only the first match is
                // removed, and a code that is absent fires nothing.
                items.remove(i);
                fireElementRemoved();
                break;
            }
        }
    }

    public PermissionItem getItemByCode(String code) {
        // A null code never matches; otherwise the first item with an equal code is returned, or
        // null if there is none.
        if (code==null) return null;
        PermissionItem rsp = null;
        for (PermissionItem i:items) {
            if (pBasics.isEquals(code,i.code)) {
                rsp = i;
                break;
            }
        }
        return rsp;
    }

    public int getItemsCount() {
        return items.size();
    }

    public int getVisibleItemsCount() {
        int rsp = 0;
        for (PermissionItem i:items) {
            if (i.isVisible()) rsp++;
        }
        return rsp;
    }

    /**
     * When section codes are distinct, this equals the number of positions
     * getVisibleItemGroupAtPosition can resolve, since findNextSection then visits each visible
     * section once.
     */
    public int getVisibleGroupsCount() {
        int rsp = 0;
        for (PermissionItem i:items) {
            if (i.isVisible() && i.kind==ItemKind.Section) rsp++;
        }
        return rsp;
    }

    //endregion

    //region Operaciones

    public void disableItemByCode(String code) { changeItemStatusByCode(code,false); }

    /**
     * Enable and disable change the enabled flag, not status. Only the first matching item is
     * changed, and the change reaches listeners through that item's content callback.
     */
    public void enableItemByCode(String code) { changeItemStatusByCode(code,true); }

    public final void hideItemByCode(String code) { changeItemStatusVisibilityByCode(code,false); }

    public final void showItemByCode(String code) { changeItemStatusVisibilityByCode(code,true); }

    public void changeItemStatusVisibilityByCode(String code,boolean newStatus) {
        for (PermissionItem i:items) {
            if (pBasics.isEquals(code,i.code)) {
                i.setVisible(newStatus);
                // A visibility change shifts every later position, so the whole list is
                // invalidated rather than one element reported as changed; nothing fires if the
                // code is absent.
                fireInvalidationRequested();
                break;
            }
        }
    }

    public void changeItemStatusByCode(String code,boolean newStatus) {
        for (PermissionItem i:items) {
            if (pBasics.isEquals(code,i.code)) {
                i.setEnabled(newStatus);
                break;
            }
        }
    }

    //endregion

    //region Busqueda de elementos

    public final PermissionItem findNextSection(String afterSectionCode) {
        PermissionItem resultSection = null;
        // If the code is null or unknown, beforeSection is null and the first visible section by
        // order is returned.
        PermissionItem beforeSection = getItemByCode(afterSectionCode);
        int beforeIndex = items.indexOf(beforeSection);
        int index = -1;
        for (PermissionItem i:items) {
            index++;
            if (i.getKind()==ItemKind.Section && i.isVisible()) {
                if (beforeSection==null) {
                    //Busco la primera sección por el menor orden posible
                    if (resultSection==null || resultSection.getOrder()>i.getOrder()) {
                        resultSection = i;
                    }
                }
                else {
                    //Busco la siguiente sección por el menor orden posible
                    if ((i.getOrder()>beforeSection.getOrder() || (i.getOrder()==beforeSection.getOrder() && index>beforeIndex)) && (resultSection==null || resultSection.getOrder()>i.getOrder())) {
                        resultSection = i;
                    }
                }
            }
        }
        return resultSection;
    }

    public PermissionItem getVisibleItemAtPosition(int position) {
        int index = -1;
        // Positions flatten the model: first come items whose group code pBasics.isEquals treats
        // as equal to null, then each section followed by its items. E.g. ungrouped X, section S1
        // with a and b, and S2 with c give X=0, S1=1, a=2, b=3, S2=4, c=5; a position out of range
        // returns null.
        ArrayList<String> parentLess = getVisibleItemsByGroup(null);
        if (parentLess!=null) {
            for (String i:parentLess) {
                index++;
                if (index==position) return getItemByCode(i);
            }
        }
        PermissionItem currentSection = findNextSection(null);
        while (currentSection!=null) {
            index++;
            if (index==position) return currentSection;
            ArrayList<String> entries = getVisibleItemsByGroup(currentSection.code);
            if (entries!=null) {
                for (String currentItem:entries) {
                    index++;
                    if (index==position) return getItemByCode(currentItem);
                }
            }
            currentSection = findNextSection(currentSection.code);
        }
        return null;
    }

    public PermissionItem getVisibleItemGroupAtPosition(int position) {
        // Counts only sections, so position n is the n-th visible section in findNextSection
        // order. The grid adapter uses this indexing for its cards.
        int index = -1;
        PermissionItem currentSection = findNextSection(null);
        while (currentSection!=null) {
            index++;
            if (index==position) return currentSection;
            currentSection = findNextSection(currentSection.code);
        }
        return null;
    }

    public int getPositionForVisibleItem(String code) {
        // The inverse of getVisibleItemAtPosition: it walks the same sequence and returns -1 when
        // the code is not among the visible entries.
        int index = -1;
        ArrayList<String> parentLess = getVisibleItemsByGroup(null);
        if (parentLess!=null) {
            for (String i:parentLess) {
                index++;
                if (pBasics.isEquals(i,code)) return index;
            }
        }
        PermissionItem currentSection = findNextSection(null);
        while (currentSection!=null) {
            index++;
            if (pBasics.isEquals(currentSection.code,code)) return index;
            ArrayList<String> entries = getVisibleItemsByGroup(currentSection.code);
            if (entries!=null) {
                for (String currentItem:entries) {
                    index++;
                    if (pBasics.isEquals(currentItem,code)) return index;
                }
            }
            currentSection = findNextSection(currentSection.code);
        }
        return -1;
    }

    /**
     * Each pass picks the visible Item of the group that is not yet taken and has the lowest
     * order, and appends it, so the result is in ascending order. The >= comparison lets the later
     * listed item win a tie: A(2), B(1), C(1) yield C, B, A. Sections are excluded, every pass
     * scans the whole list, and an empty list, not null, is returned when nothing matches.
     */
    public ArrayList<String> getVisibleItemsByGroup(String code) {
        ArrayList<String> processedGroups = new ArrayList<String>(); //Para evitar un posible ciclo infinito
        while (true) {
            PermissionItem resultItem = null;
            for (PermissionItem i:items) {
                if (i.getKind()==ItemKind.Item && i.isVisible()) {
                    if (
                        pBasics.isEquals(code,i.getGroupCode()) &&
                            !processedGroups.contains(i.code) &&
                            (resultItem==null || resultItem.getOrder()>=i.getOrder())
                    ) {
                        resultItem = i;
                    }
                }
            }
            if (resultItem==null) break;
            processedGroups.add(resultItem.code);
        }
        return processedGroups;
    }
    //endregion
}
