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

import u4.o_2;

import x4.c;

public final class MaterialRadioButton extends AppCompatRadioButton  {
  /**
   * Row order matters: ColorStateList uses the first matching row, and colorStates below is filled
   * by these same indices.
   */
  public static final int[][] STATE_COLORS = new int[][] {
      new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
      new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
      new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
      new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
  };

  public boolean useMaterialThemeColors;
  @Nullable public ColorStateList materialTintList;

  public MaterialRadioButton(@NonNull Context context, @Nullable AttributeSet attrs) {
    // The context from e5.a_2.a goes to super, so getContext() below returns it rather than the
    // raw argument.
    super(e5.a_2.a(context, attrs, R.attr.radioButtonStyle,
        R.style.Widget_MaterialComponents_CompoundButton_RadioButton),
        attrs,
        R.attr.radioButtonStyle);

    Context buttonContext = getContext();
    TypedArray buttonAttributes =
        o_2.d(
            buttonContext,
            attrs,
            b4.a_2.D,
            R.attr.radioButtonStyle,
            R.style.Widget_MaterialComponents_CompoundButton_RadioButton);

    // Sets a tint only when index 0 of b4.a_2.D has a value; otherwise the default tint stays.
    if (buttonAttributes.hasValue(0)) {
      CompoundButtonCompat.setButtonTintList(this, c.a(
              buttonContext, buttonAttributes, 0));
    }
    useMaterialThemeColors = buttonAttributes.getBoolean(1, false);

    // Recycle only after both values are read; the TypedArray must not be used afterwards.
    buttonAttributes.recycle();
  }

  // Lazily builds the tint list matching STATE_COLORS from the theme's colors.
  private ColorStateList getMaterialThemeColorsTintList() {
    // Built once and cached, so later theme changes are not picked up.
    if (materialTintList == null) {
      int colorControlActivated = p4.a_2.a(R.attr.colorControlActivated, this);
      int colorOnSurface = p4.a_2.a(R.attr.colorOnSurface, this);
      int colorSurface = p4.a_2.a(R.attr.colorSurface, this);

      int[] colorStates = new int[STATE_COLORS.length];
      int defaultThumbColor = p4.a_2.b(1.0f, colorSurface, colorControlActivated);
      int disabledThumbColor = p4.a_2.b(0.54f, colorSurface, colorOnSurface);
      int disabledTrackColor = p4.a_2.b(0.38f, colorSurface, colorOnSurface);

      // Maps to STATE_COLORS rows: enabled+checked uses fraction 1.0, enabled+unchecked 0.54, both
      // disabled rows 0.38.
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
    // Skips this if a tint is already set, so a tint from attributes or code is kept.
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  /**
   * Passing false sets the tint to null instead of restoring an attribute tint.
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    CompoundButtonCompat.setButtonTintList(this,
        useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }
}
