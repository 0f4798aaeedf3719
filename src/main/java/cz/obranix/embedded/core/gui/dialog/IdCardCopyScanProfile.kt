/*
 * Preset scan profile for ID-card copying with two editable settings: copies, and a colour mode of
 * auto, mono or colour. It has no custom or destination fields.
 */
package cz.obranix.embedded.core.gui.dialog

import cz.obranix.embedded.core.Language
import cz.obranix.embedded.core.session.ScanProfile

open class IdCardCopyScanProfile : ScanProfile() {
    init {
        name = Language.Gui.str("LBL_ID_CARD_COPY")
        // There are exactly two slots, filled at index 0 and 1 below. The array is assigned to
        // fields before it is filled.
        settingFields = arrayOfNulls(2)
        fields = settingFields
        customFields = arrayOf()
        destinationFields = arrayOf()
        var field: SettingsProfileField = CopiesSettingsProfileField(Language.Gui.str("LBL_COPIES"))
        field.isReadOnly = false
        settingFields[0] = field
        field = SettingsProfileField(
            Language.Gui.str(
                "LBL_COLOR"
            ), arrayOf(
                Setting(Language.Gui.str("LBL_AUTO"), "703", 703),
                Setting(Language.Gui.str("LBL_MONO"), "702", 702),
                Setting(Language.Gui.str("LBL_COLOR"), "704", 704)
            )
        )
        field.type = 101
        field.isReadOnly = false
        settingFields[1] = field
    }
}
