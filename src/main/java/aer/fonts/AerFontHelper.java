/*
 * Registers the bundled Roboto weights and VeraMono with JavaFX by loading each .ttf from this
 * class's resource folder, after which they can be used by family name. The size 10 only sizes
 * each returned Font, which is discarded.
 */
package aer.fonts;

import javafx.scene.text.Font;

public class AerFontHelper {

    public static void loadFonts() {
        Font.loadFont(AerFontHelper.class.getResource("AerRoboto-Thin.ttf").toExternalForm(), 10);
        Font.loadFont(AerFontHelper.class.getResource("AerRoboto-Regular.ttf").toExternalForm(), 10);
        Font.loadFont(AerFontHelper.class.getResource("AerRoboto-Medium.ttf").toExternalForm(), 10);
        Font.loadFont(AerFontHelper.class.getResource("AerRoboto-Bold.ttf").toExternalForm(), 10);
        Font.loadFont(AerFontHelper.class.getResource("AerRoboto-Light.ttf").toExternalForm(), 10);
        Font.loadFont(AerFontHelper.class.getResource("VeraMono.ttf").toExternalForm(), 10);
    }

}
