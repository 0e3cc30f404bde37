package app.theme;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

import free.reverse.Image.search.imagesearch.searchbyimage.R;

/** Configuration values used for drawing an overlay on surfaces based on their elevation. */
public class ElevationOverlayConfig {

    public static final int elevationDp = 5;


    /**
     * A boolean indicating whether the overlay on surface colors should be drawn based on the
     * elevation.
     */
    public final boolean elevationOverlayEnabled;

    /** The elevation overlay color. */
    public final int elevationOverlayColor;

    /** The accent color of the elevation overlay. */
    public final int elevationOverlayAccentColor;

    public final int surfaceColor;
    public final float density;

    /**
     * Reads every value once from the theme of the given context, with false or 0 as the fallback
     * for each attribute.
     */
    public ElevationOverlayConfig(@NonNull Context context) {
        elevationOverlayEnabled =
                MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        elevationOverlayColor =
                MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        elevationOverlayAccentColor =
                MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        surfaceColor =
                MaterialColors.getColor(context, R.attr.colorSurface, 0);
        // Pixels per dp on this display, e.g. 3.0 turns 5 dp into 15 px.
        density = context.getResources().getDisplayMetrics().density;
    }

}
