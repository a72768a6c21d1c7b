package material.radiobutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import com.google.android.material.color.MaterialColors;

import com.google.android.material.R;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.resources.MaterialResources;

/**
 * Radio button that can take its button tint from the theme colors ({@code colorControlActivated},
 * {@code colorOnSurface} and {@code colorSurface}) instead of a tint set by the developer.
 * {@code app:useMaterialThemeColors} defaults to false. When it is true, the theme colors are only
 * applied on attach if no button tint has been set.
 */
public class MaterialRadioButton extends AppCompatRadioButton {
  /**
   * Default style passed to MaterialThemeOverlay.wrap and ThemeEnforcement.obtainStyledAttributes, so attributes missing from the layout and the theme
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
    super(MaterialThemeOverlay.wrap(context, attrs, R.attr.radioButtonStyle, DEF_STYLE_RES), attrs, R.attr.radioButtonStyle);

    // super received the result of MaterialThemeOverlay.wrap rather than the argument, so the attributes below are
    // read against the context the view actually holds.
    context = getContext();
    TypedArray typedArray =
        ThemeEnforcement.obtainStyledAttributes(
            context,
            attrs,
            R.styleable.MaterialRadioButton,
            R.attr.radioButtonStyle,
            DEF_STYLE_RES);

    if (typedArray.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
      CompoundButtonCompat.setButtonTintList(
          this, MaterialResources.getColorStateList(context, typedArray, R.styleable.MaterialRadioButton_buttonTint));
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
          MaterialColors.getColor(this, R.attr.colorControlActivated);
      int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
      int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
      // Each index pairs with the STATE_LIST row of the same position. Both disabled rows share
      // the 0.38 value, so checked and unchecked look the same when disabled.
      colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1f);
      colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
      colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
      colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);

      materialThemeTintList = new ColorStateList(states, colors);
    }

    return materialThemeTintList;
  }

  public boolean useMaterialThemeColors;

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (useMaterialThemeColors
        && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    if (useMaterialThemeColors) {
      CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
    } else {
      CompoundButtonCompat.setButtonTintList(this, null);
    }
  }

} // end class MaterialRadioButton
