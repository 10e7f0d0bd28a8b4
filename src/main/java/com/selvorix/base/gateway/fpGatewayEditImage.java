/*
 * Wraps an fpEditImage. Its shape flags, background colour and size live in fields of this gateway
 * and are copied onto the image only inside CreateVisualComponent, right before the image builds
 * itself. Setters called after creation change only the fields and never reach an existing image.
 */
package com.selvorix.base.gateway;

import android.graphics.Color;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpEditImage;

public class fpGatewayEditImage extends fpGatewayEditBaseControl {
    public pEnum.imageSize ImageSize;
    public boolean rounded=false;
    public boolean circle=false;
    /**
     * Defaults to white unless setImageBackgroundColor is called before creation.
     */
    public int imageBackgroundColor=Color.WHITE;

    public void CreateVisualComponent() {
        setComponent(new fpEditImage(this.getContext()));
        AssignEvents();
        SetCommonProperties();
        // When an editor exists, its image size replaces any ImageSize the caller set. Without
        // one, the field's current value, possibly null, is passed on unchanged.
        if (getEditor()!= null) {
            ImageSize = getEditor().getImageSize();
        }
        ((fpEditImage) getComponent()).ImageSize = ImageSize;
        ((fpEditImage) getComponent()).setCircle(isCircle());
        ((fpEditImage) getComponent()).setRounded(isRounded());
        ((fpEditImage) getComponent()).setImageBackgroundColor(getImageBackgroundColor());
        ((fpEditImage) getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }

    public int getImageBackgroundColor() {
        return imageBackgroundColor;
    }
    public boolean isCircle() {
        return circle;
    }
    public boolean isRounded() {
        return rounded;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }
    public void setImageBackgroundColor(int imageBackgroundColor) {
        this.imageBackgroundColor = imageBackgroundColor;
    }
    public void setRounded(boolean rounded) {
        this.rounded = rounded;
    }
}
