package material.radiobutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import a6.a_2;

import c6.w0_2;

import com.google.android.material.R;

import q5.k_2;

import s5.c_2;

/**
 * Radio button that can take its button tint from the theme colors ({@code colorControlActivated},
 * {@code colorOnSurface} and {@code colorSurface}) instead of a tint set by the developer.
 * {@code app:useMaterialThemeColors} defaults to false. When it is true, the theme colors are only
 * applied on attach if no button tint has been set.
 */
public class MaterialRadioButton extends AppCompatRadioButton {
  /**
   * Default style passed to a_2.a and k_2.d, so attributes missing from the layout and the theme
   * resolve from this style.
   */
  public static final int DEF_STYLE_RES =
      R.style.Widget_MaterialComponents_CompoundButton_RadioButton;

  /**
   * Row order matters: ColorStateList uses the first row whose states all match, and a negative
   * attribute means that state must be absent. The colors built below are indexed by these rows.
   */
  public static final int[][] STATE_LIST =
      new int[][] {
        new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
      };

  public ColorStateList materialThemeTintList;

  public MaterialRadioButton(Context context, AttributeSet attrs) {
    super(a_2.a(context, attrs, R.attr.radioButtonStyle, DEF_STYLE_RES), attrs, R.attr.radioButtonStyle);

    // super received the result of a_2.a rather than the argument, so the attributes below are
    // read against the context the view actually holds.
    context = getContext();
    TypedArray typedArray =
        k_2.d(
            context,
            attrs,
            R.styleable.MaterialRadioButton,
            R.attr.radioButtonStyle,
            DEF_STYLE_RES);

    if (typedArray.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
      g0.c_2.c(
          this, c_2.a(context, typedArray, R.styleable.MaterialRadioButton_buttonTint));
    }

    // Defaults to false, so theme colors apply only when the attribute asks for them.
    useMaterialThemeColors =
        typedArray.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);

    // Must come after the last read, since a recycled TypedArray may not be read again.
    typedArray.recycle();
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    // Built once and cached, so later theme changes are not picked up unless the field is reset to
    // null.
    if (materialThemeTintList == null) {
      int[][] states = STATE_LIST;
      int[] colors = new int[states.length];
      int colorControlActivated =
          w0_2.z(this, R.attr.colorControlActivated);
      int colorOnSurface = w0_2.z(this, R.attr.colorOnSurface);
      int colorSurface = w0_2.z(this, R.attr.colorSurface);
      // Each index pairs with the STATE_LIST row of the same position. Both disabled rows share
      // the 0.38 value, so checked and unchecked look the same when disabled.
      colors[0] = w0_2.E(colorSurface, colorControlActivated, 1f);
      colors[1] = w0_2.E(colorSurface, colorOnSurface, 0.54f);
      colors[2] = w0_2.E(colorSurface, colorOnSurface, 0.38f);
      colors[3] = w0_2.E(colorSurface, colorOnSurface, 0.38f);

      materialThemeTintList = new ColorStateList(states, colors);
    }

    return materialThemeTintList;
  }

  public boolean useMaterialThemeColors;

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (useMaterialThemeColors
        && g0.c_2.b(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    if (useMaterialThemeColors) {
      g0.c_2.c(this, getMaterialThemeColorsTintList());
    } else {
      g0.c_2.c(this, null);
    }
  }

} // end class MaterialRadioButton
