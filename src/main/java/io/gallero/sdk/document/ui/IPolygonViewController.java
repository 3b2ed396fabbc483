/*
 * Setters only, with no getters, for how a detected polygon is drawn: visibility, shadows, corner
 * radius, stroke and fill, plus an auto-snap progress stroke.
 */
package io.gallero.sdk.document.ui;

import androidx.annotation.ColorInt;
import androidx.annotation.Px;

public interface IPolygonViewController {
    void setPolygonViewVisible(boolean polygonViewVisible);

    void setPolygonDrawShadows(boolean polygonDrawShadows);

    void setPolygonCornerRadius(@Px int polygonCornerRadius);

    void setPolygonStrokeWidth(@Px int polygonStrokeWidth);

    void setPolygonStrokeColor(@ColorInt int polygonStrokeColor);

    void setPolygonStrokeColorOK(@ColorInt int polygonStrokeColorOK);

    void setPolygonFillColor(@ColorInt int polygonFillColor);

    void setPolygonFillColorOK(@ColorInt int polygonFillColorOK);

    void setPolygonAutoSnapProgressEnabled(boolean enabled);

    void setPolygonAutoSnappingProgressStrokeWidth(@Px int strokeWidth);

    void setPolygonAutoSnappingProgressStrokeColor(@ColorInt int strokeColor);

}
