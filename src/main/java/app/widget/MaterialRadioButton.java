/*
 * Radio button that runs under a Material theme overlay, reads buttonTint and
 * useMaterialThemeColors from its attributes, and can tint itself from theme colors. When the flag
 * is on and no tint is set, attaching to a window builds a four-state tint from
 * colorControlActivated, colorOnSurface and colorSurface, caches it, and applies it. An explicit
 * buttonTint set in the constructor therefore takes precedence over theme colors.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.dortetro.socplay.R;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public final class MaterialRadioButton extends AppCompatRadioButton  {
  /**
   * Rows cover enabled/disabled crossed with checked/unchecked; a negated attribute id means that
   * state must be absent. ColorStateList uses the first matching row, and colorStates is indexed
   * to these rows, so both must stay in the same order.
   */
  public static final int[][] STATE_COLORS = new int[][] {
      new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
      new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
      new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
      new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
  };

  /**
   * Set from the attribute (default false) in the constructor and read in onAttachedToWindow.
   */
  public boolean useMaterialThemeColors;
  /**
   * Null until first built; never cleared here, so later calls reuse the first colors computed.
   */
  @Nullable public ColorStateList materialTintList;

  public MaterialRadioButton(@NonNull Context context, @Nullable AttributeSet attrs) {
    // The context from MaterialThemeOverlay.wrap goes to super, so getContext() below returns it rather than the
    // raw argument.
    super(MaterialThemeOverlay.wrap(context, attrs, R.attr.radioButtonStyle,
        R.style.Widget_MaterialComponents_CompoundButton_RadioButton),
        attrs,
        R.attr.radioButtonStyle);

    // Reads attributes through the overlay-wrapped context so overlay defaults apply.
    Context buttonContext = getContext();
    TypedArray buttonAttributes =
        ThemeEnforcement.obtainStyledAttributes(
            buttonContext,
            attrs,
            com.google.android.material.R.styleable.MaterialRadioButton,
            R.attr.radioButtonStyle,
            R.style.Widget_MaterialComponents_CompoundButton_RadioButton);

    // Sets a tint only when buttonTint has a value; otherwise the default tint stays.
    if (buttonAttributes.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
      CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(
              buttonContext, buttonAttributes, R.styleable.MaterialRadioButton_buttonTint));
    }
    // Only stored here; the tint itself is applied later, in onAttachedToWindow.
    useMaterialThemeColors = buttonAttributes.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);

    // Must come after the last read, since a recycled TypedArray can't be used again.
    buttonAttributes.recycle();
  }

  // Lazily builds the tint list matching STATE_COLORS from the theme's colors.
  private ColorStateList getMaterialThemeColorsTintList() {
    if (materialTintList == null) {
      int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
      int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
      int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);

      int[] colorStates = new int[STATE_COLORS.length];
      // Alpha 1.0 layers the activated color fully over surface, so the result is the activated
      // color itself.
      int defaultThumbColor = MaterialColors.layer(colorSurface, colorControlActivated, 1.0f);
      // OnSurface at 54% over surface, used for enabled but unchecked.
      int disabledThumbColor = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
      // OnSurface at 38% over surface, shared by both disabled rows whatever the checked state.
      int disabledTrackColor = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);

      // Entry i colors STATE_COLORS row i: enabled checked, enabled unchecked, then the two
      // disabled rows.
      colorStates[0] = defaultThumbColor;
      colorStates[1] = disabledThumbColor;
      colorStates[2] = disabledTrackColor;
      colorStates[3] = disabledTrackColor;
      materialTintList = new ColorStateList(STATE_COLORS, colorStates);
    }

    return materialTintList;
  }

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The null check keeps a tint from buttonTint or an earlier call from being replaced on each
    // attach.
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  /**
   * Passing false sets the tint to null, which also drops any tint set from buttonTint in the
   * constructor.
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    CompoundButtonCompat.setButtonTintList(this,
        useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }
}
