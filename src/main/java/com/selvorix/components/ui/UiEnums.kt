/*
 * Groups three nested enums: editor kinds for UI components, PreAuthEnum modes and voucher print
 * modes. The outer class only serves as a namespace and has no state of its own.
 */
package com.selvorix.components.ui

class UiEnums {
    enum class EditorKindEnum {
        Edit,
        Switch,
        Grid,
        Memo,
        Text,
        Button,
        Label,
        ButtonsGrid,
        Image,
        Lookup,
        ComboBox,
        Panel,
        ComboDate,
        DateRange,
        TabComponent,
        TabPage,
        Web,
        PanelLinear,
        Chart,
        Posicionator,
    }

    enum class PreAuthEnum {
        Never,
        Always,
        OnlyTables
    }

    enum class PrintVoucherEnum {
        Never,
        Standalone,
        Embedded,
    }
}
