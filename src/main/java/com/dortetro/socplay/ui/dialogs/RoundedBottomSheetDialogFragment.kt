package com.dortetro.socplay.ui.dialogs

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Base of the app's bottom sheets. The rounded look comes from each sheet's own layout, drawn over
 * the container that the sheets make transparent.
 */
open class RoundedBottomSheetDialogFragment : BottomSheetDialogFragment()
