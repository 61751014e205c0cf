/*
 * Static helpers that drive JavaFX timelines to move, scale, fade, blur and rotate nodes, effects
 * and windows. Most methods build a Timeline with a key frame at time zero and one at the given
 * duration, apply a delay in milliseconds, and start it at once, so callers fire and forget.
 * Higher-level effects such as bloopIn, dropIn, slideIn and the zoom pair combine a movement
 * timeline with a separate opacity timeline that uses the same delay and duration, so both run
 * together. Anchor-based moves only affect nodes whose parent is an AnchorPane, which reads those
 * constraints.
 */
package aer;

import extfx.animation.BackInterpolator;
import extfx.animation.BounceInterpolator;
import extfx.animation.CubicInterpolator;
import extfx.animation.ElasticInterpolator;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.RotateTransition;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.CacheHint;
import javafx.scene.Node;
import javafx.scene.effect.BoxBlur;
import javafx.scene.effect.MotionBlur;
import javafx.scene.effect.Shadow;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Window;
import javafx.util.Duration;

public class EscapersAnimation {

    /**
     * Animates the left anchor rather than a node property: a free-standing DoubleProperty is
     * interpolated and a listener copies each new value into AnchorPane.setLeftAnchor. The
     * listener fires only on change, so the anchor is first written one frame after the delay
     * ends, and if from equals to it is never written.
     */
    public static void animateX(Node node, double from, double to, double delay, double duration, Interpolator ease) {
        if (ease == null) {
            // A null ease falls back to linear so callers can pass null for a plain tween.
            ease = Interpolator.LINEAR;
        }
        DoubleProperty x = new SimpleDoubleProperty(from);
        x.addListener((obs, oldX, newX) -> AnchorPane.setLeftAnchor(node, newX.doubleValue()));
        Timeline timeline = new Timeline();
        timeline.getKeyFrames().addAll(
                new KeyFrame(Duration.ZERO, new KeyValue(x, from, ease)),
                new KeyFrame(new Duration(duration), new KeyValue(x, to, ease))
        );
        timeline.setDelay(new Duration(delay));
        timeline.play();
    }
    
    /**
     * Same proxy-property scheme as animateX, but writes the right anchor, so increasing values
     * push the node left.
     */
    public static void animateRightAnchor(Node node, double from, double to, double delay, double duration, Interpolator ease) {
        if (ease == null) {
            ease = Interpolator.LINEAR;
        }
        DoubleProperty x = new SimpleDoubleProperty(from);
        x.addListener((obs, oldX, newX) -> AnchorPane.setRightAnchor(node, newX.doubleValue()));
        Timeline timeline = new Timeline();
        timeline.getKeyFrames().addAll(
                new KeyFrame(Duration.ZERO, new KeyValue(x, from, ease)),
                new KeyFrame(new Duration(duration), new KeyValue(x, to, ease))
        );
        timeline.setDelay(new Duration(delay));
        timeline.play();
    }

    /**
     * Drives an IntegerProperty directly; the bounds are given as doubles and the property stores
     * whole numbers.
     */
    public static void animateIntProperty(IntegerProperty prop, double from, double to, double delay, double duration, Interpolator ease) {
        if (ease == null) {
            ease = Interpolator.LINEAR;
        }
        Timeline timeline = new Timeline();
        timeline.getKeyFrames().addAll(
                new KeyFrame(Duration.ZERO, new KeyValue(prop, from, ease)),
                new KeyFrame(new Duration(duration), new KeyValue(prop, to, ease))
        );
        timeline.setDelay(new Duration(delay));
        timeline.play();
    }

    public static void animateDoubleProperty(DoubleProperty prop, double from, double to, double delay, double duration, Interpolator ease) {
        if (ease == null) {
            ease = Interpolator.LINEAR;
        }
        Timeline timeline = new Timeline();
        timeline.getKeyFrames().addAll(
                new KeyFrame(Duration.ZERO, new KeyValue(prop, from, ease)),
                new KeyFrame(new Duration(duration), new KeyValue(prop, to, ease))
        );
        timeline.setDelay(new Duration(delay));
        timeline.play();
    }

    /**
     * Vertical counterpart of animateX, writing the top anchor through the same listener scheme.
     */
    public static void animateY(Node node, double from, double to, double delay, double duration, Interpolator ease) {
        if (ease == null) {
            ease = Interpolator.LINEAR;
        }
        DoubleProperty y = new SimpleDoubleProperty(from);
        y.addListener((obs, oldY, newY) -> AnchorPane.setTopAnchor(node, newY.doubleValue()));
        Timeline timeline = new Timeline();
        timeline.getKeyFrames().addAll(
                new KeyFrame(Duration.ZERO, new KeyValue(y, from, ease)),
                new KeyFrame(new Duration(duration), new KeyValue(y, to, ease))
        );
        timeline.setDelay(new Duration(delay));
        timeline.play();
    }

    /**
     * Rotates by angle degrees relative to the node's current rotation. Note that duration comes
     * before delay here, the reverse of the other methods.
     */
    public static void animateRotate(Node node, double duration, double delay, double angle) {
        RotateTransition rt = new RotateTransition(Duration.millis(duration), node);
        rt.setByAngle(angle);
        rt.setAutoReverse(true);
        rt.setDelay(new Duration(delay));
        rt.play();
    }

    /**
     * Fades with the default interpolator; both bounds are explicit, so the node jumps to from
     * when the delay ends.
     */
    public static void animateOpacity(Node node, double from, double to, double delay, double duration) {
        Timeline timeline = new Timeline();
        timeline.getKeyFrames().addAll(
                new KeyFrame(Duration.ZERO, new KeyValue(node.opacityProperty(), from)),
                new KeyFrame(new Duration(duration), new KeyValue(node.opacityProperty(), to))
        );
        timeline.setDelay(new Duration(delay));
        timeline.play();
    }

    /**
     * Animates only the shadow's height; its width is left as it is.
     */
    public static void animateShadow(Shadow shad, double from, double to, double delay, double duration) {
        Timeline timeline = new Timeline();
        timeline.getKeyFrames().addAll(
                new KeyFrame(Duration.ZERO, new KeyValue(shad.heightProperty(), from)),
                new KeyFrame(new Duration(duration), new KeyValue(shad.heightProperty(), to))
        );
        timeline.setDelay(new Duration(delay));
        timeline.play();
    }

    /**
     * Staggers the children: each starts 30 ms after the previous one, so the fourth child begins
     * at 90 ms and ends at 1590 ms given bloopIn's 1500 ms default.
     */
    static void animateChildrenIn(Pane pane) {
        int delay = 0;
        for (Node n : pane.getChildren()) {
            EscapersAnimation.bloopIn(n, delay);
            delay += 30;
        }
    }

    /**
     * Slides the node from 100 px left of its layout position to its place in 300 ms with a back
     * ease, under a motion blur that is removed when the timeline finishes. The blur radius is
     * keyed to 20 at both ends, so it stays constant throughout the move.
     */
    static void skooshIn(Node n, double delay) {
        double to = 20;
        double duration = 300;
        double fromx = -100;
        double tox = 0;

        Interpolator ease = new BackInterpolator();
        MotionBlur effect = new MotionBlur();
        // Any effect already on the node is replaced here and not restored after onFinished clears
        // it.
        n.setEffect(effect);

        Timeline timeline = new Timeline();
        timeline.getKeyFrames().addAll(
                new KeyFrame(Duration.ZERO, new KeyValue(effect.radiusProperty(), to, ease)),
                new KeyFrame(Duration.ZERO, new KeyValue(n.translateXProperty(), fromx, ease)),
                new KeyFrame(new Duration(duration), new KeyValue(n.translateXProperty(), tox, ease)),
                new KeyFrame(new Duration(duration), new KeyValue(effect.radiusProperty(), to, ease))
        );
        timeline.setDelay(new Duration(delay));
        timeline.setOnFinished((event) -> {
            n.setEffect(null);
        });
        timeline.play();
    }

    /**
     * Animates width and height together with the default interpolator, so the blur stays square
     * if from and to are the same for both.
     */
    static void animateBlur(BoxBlur effect, double from, double to, double delay, double duration) {
        
        Timeline timeline = new Timeline();
        timeline.getKeyFrames().addAll(
                new KeyFrame(Duration.ZERO, new KeyValue(effect.heightProperty(), from)),
                new KeyFrame(Duration.ZERO, new KeyValue(effect.widthProperty(), from)),

                new KeyFrame(new Duration(duration), new KeyValue(effect.heightProperty(), to)),
                new KeyFrame(new Duration(duration), new KeyValue(effect.widthProperty(), to))
        );
        timeline.setDelay(new Duration(delay));
        timeline.play();
    }

    /**
     * Starts from a zero-size blur with three passes and grows it to 120 over 800 ms; the blur
     * remains on the pane afterwards.
     */
    static void easyBlur(Pane p) {

        BoxBlur effect = new BoxBlur(0, 0, 3);
        p.setEffect(effect);
        animateBlur(effect, 0, 120, 0, 800);
    }

    /**
     * Unlike animateX, ease is not defaulted here, so the caller supplies the interpolator.
     */
    public static void animateTranslateX(Node node, double from, double to, double delay, double duration, Interpolator ease) {
        
        Timeline timeline = new Timeline();
        timeline.getKeyFrames().addAll(
                new KeyFrame(Duration.ZERO, new KeyValue(node.translateXProperty(), from, ease)),
                new KeyFrame(new Duration(duration), new KeyValue(node.translateXProperty(), to, ease))
        );
        timeline.setDelay(new Duration(delay));
        timeline.play();
    }

    static void squeezeTop(Node node, double delay) {
        
    }
    /**
     * Moves the node 300 px down over 300 ms from its layout position; it is neither faded nor
     * reset, so it stays displaced.
     */
    static void dropOut(Node node, double delay) {
        Timeline timeline = new Timeline();
        timeline.getKeyFrames().addAll(
                new KeyFrame(Duration.ZERO, new KeyValue(node.translateYProperty(), 0)),
                new KeyFrame(new Duration(300), new KeyValue(node.translateYProperty(), 300))
        );
        timeline.setDelay(new Duration(delay));
        timeline.play();
        
    }
    /**
     * Drops the node in from 200 px above over 600 ms while fading it from 0 to 1 with the same
     * delay and duration.
     */
    static void dropIn(Node n, double delay) {
        Timeline timeline = new Timeline();
        timeline.getKeyFrames().addAll(
                new KeyFrame(Duration.ZERO, new KeyValue(n.translateYProperty(), -200)),
                new KeyFrame(new Duration(600), new KeyValue(n.translateYProperty(), 0))
        );
        timeline.setDelay(new Duration(delay));
        timeline.play();
        EscapersAnimation.animateOpacity(n, 0, 1, delay, 600);
    }

    /**
     * speed is the duration in milliseconds: a 200 ms cubic-eased slide from 100 px left, paired
     * with a fade-in of equal length.
     */
    static void slideIn(Node n, double delay) {
        double speed = 200;
        Interpolator ease = new CubicInterpolator();
        Timeline timeline = new Timeline();
        timeline.getKeyFrames().addAll(
                new KeyFrame(Duration.ZERO, new KeyValue(n.translateXProperty(), -100, ease)),
                new KeyFrame(new Duration(speed), new KeyValue(n.translateXProperty(), 0, ease))
        );
        timeline.setDelay(new Duration(delay));
        timeline.play();
        EscapersAnimation.animateOpacity(n, 0, 1, delay, speed);
    }

    /**
     * Fades from the current opacity, so a fade that interrupts another continues from the value
     * reached rather than jumping; 100 ms by default.
     */
    static void opacityTo(Node n, double to) {
        EscapersAnimation.animateOpacity(n, n.getOpacity(), to, 0, 100);
    }

    static void opacityTo(Node n, double to, double duration) {
        EscapersAnimation.animateOpacity(n, n.getOpacity(), to, 0, duration);
    }
    

    static void bloopIn(Node node, double delay) {
        bloopIn(node, delay, 0.7, 1500);
    }

    static void bloopIn(Node node, double delay, double startscale) {
        bloopIn(node, delay, startscale, 1500);
    }

    /**
     * Scale is set before the delay so the node already sits at startscale while it waits, and
     * jumps to nothing when the timeline starts. Both axes bounce back to 1 while opacity goes
     * from 0 to 1 over the same speed in milliseconds.
     */
    static void bloopIn(Node node, double delay, double startscale, double speed) {
        node.setScaleX(startscale);
        node.setScaleY(startscale);
        Interpolator ease = new BounceInterpolator();
        Timeline timeline = new Timeline();
        timeline.getKeyFrames().addAll(
                new KeyFrame(Duration.ZERO, new KeyValue(node.scaleYProperty(), startscale, ease)),
                new KeyFrame(Duration.ZERO, new KeyValue(node.scaleXProperty(), startscale, ease)),
                new KeyFrame(new Duration(speed), new KeyValue(node.scaleXProperty(), 1, ease)),
                new KeyFrame(new Duration(speed), new KeyValue(node.scaleYProperty(), 1, ease))
        );
        
        timeline.setDelay(new Duration(delay));

        EscapersAnimation.animateOpacity(node, 0, 1, delay, speed);
        timeline.play();
        
    }

    static void setScale(Node node, double startscale) {
        node.setScaleX(startscale);
        node.setScaleY(startscale);
    }

    /**
     * A short, strong bloop: from a tenth of full size to full size in 300 ms.
     */
    static void fastBloopIn(Node node, double delay) {
        bloopIn(node, delay, 0.1, 300);
    }

    /**
     * Turns on bitmap caching with the speed hint, which favours animation smoothness over
     * rendering quality while the node is transformed.
     */
    static void cache(Node node) {
        node.setCache(true);
        node.setCacheHint(CacheHint.SPEED);
    }

    /**
     * Window version of opacityTo, fading the whole stage from its current opacity over 100 ms.
     */
    static void opacityTo(Window n, double to) {
        EscapersAnimation.animateOpacity(n, n.getOpacity(), to, 0, 100);
    }

    private static void animateOpacity(Window win, double from, double to, double delay, double duration) {
        Timeline timeline = new Timeline();
        timeline.getKeyFrames().addAll(
                new KeyFrame(Duration.ZERO, new KeyValue(win.opacityProperty(), from)),
                new KeyFrame(new Duration(duration), new KeyValue(win.opacityProperty(), to))
        );
        timeline.setDelay(new Duration(delay));
        timeline.play();
    }

    /**
     * Shrinks the node to half size and fades it out over 300 ms, then hands thenrun to
     * Platform.runLater once the scale timeline finishes, so the callback runs after the visual
     * exit.
     */
    static void zoomOut(Node node, Runnable thenrun) {
        Timeline timeline = new Timeline();
        timeline.getKeyFrames().addAll(
                new KeyFrame(Duration.ZERO, new KeyValue(node.scaleXProperty(), 1, Interpolator.EASE_BOTH), new KeyValue(node.scaleYProperty(), 1, Interpolator.EASE_BOTH)),
                new KeyFrame(new Duration(300), new KeyValue(node.scaleYProperty(), 0.5, Interpolator.EASE_BOTH), new KeyValue(node.scaleXProperty(), 0.5, Interpolator.EASE_BOTH))
        );
        timeline.setDelay(new Duration(0));
        timeline.play();
        timeline.setOnFinished(new EventHandler() {
            @Override
            public void handle(Event event) {
                Platform.runLater(thenrun);
            }
        });
        opacityTo(node, 0, 300);
    }

    /**
     * Grows the node from a tenth of its size to full size while fading it to opaque over 300 ms,
     * then queues thenrun on the FX thread.
     */
    static void zoomIn(Node node, Runnable thenrun) {
        Timeline timeline = new Timeline();
        timeline.getKeyFrames().addAll(
                new KeyFrame(Duration.ZERO, new KeyValue(node.scaleXProperty(), 0.1, Interpolator.EASE_BOTH), new KeyValue(node.scaleYProperty(), 0.1, Interpolator.EASE_BOTH)),
                new KeyFrame(new Duration(300), new KeyValue(node.scaleYProperty(), 1, Interpolator.EASE_BOTH), new KeyValue(node.scaleXProperty(), 1, Interpolator.EASE_BOTH))
        );
        timeline.setDelay(new Duration(0));
        timeline.play();
        timeline.setOnFinished(new EventHandler() {
            @Override
            public void handle(Event event) {
                Platform.runLater(thenrun);
            }
        });
        opacityTo(node,1,300);
    }

    /**
     * The node's effect must already be a BoxBlur; height, width and iterations each ease
     * elastically to 0 over 4000 ms after a 2000 ms delay, so the blur is gone about 6 seconds
     * after the call.
     */
    static void deBlur(Node n) {
        BoxBlur b = (BoxBlur) n.getEffect();
        Interpolator ease = new ElasticInterpolator();
        double duration = 4000;
        double delay = 2000;
        double h = b.getHeight();
        double w = b.getWidth();
        int iterations = b.getIterations();
        EscapersAnimation.animateDoubleProperty(b.heightProperty(), h, 0, delay, duration, ease);
        EscapersAnimation.animateDoubleProperty(b.widthProperty(), w, 0, delay, duration, ease);
        EscapersAnimation.animateIntProperty(b.iterationsProperty(), iterations, 0, delay, duration, ease);

    }

    /**
     * Installs an 88 by 88, three-pass blur only when the node has no effect, then calls deBlur
     * after millis. With millis of 500, clearing starts at 2500 ms and ends at 6500 ms.
     */
    static void deBlur(Node n, int millis) {
         if (n.getEffect() == null) {
            BoxBlur b = new BoxBlur();
            b.setIterations(3);
            b.setHeight(88);
            b.setWidth(88);
            n.setEffect(b);
        }
        UIHelper.runInMilliSecondsInUI(millis, () -> { deBlur(n);});
    }
    /**
     * Hides the node at once, and after millis fades it in over 100 ms while deBlur waits its own
     * 2000 ms before sharpening, so the node is fully visible but blurred for about two seconds.
     */
    static void deBlurAndFadeIn(Node n, int millis) {
        if (n.getEffect() == null) {
            BoxBlur b = new BoxBlur();
            b.setIterations(3);
            b.setHeight(88);
            b.setWidth(88);
            n.setEffect(b);
        }
        if (n.getOpacity() > 0) {
            n.setOpacity(0);
        }
        UIHelper.runInMilliSecondsInUI(millis, () -> { 
            deBlur(n);  
            EscapersAnimation.opacityTo(n, 1);
        });
    }

    /**
     * Entering onhover fades hidethis in and leaving fades it out, each over 100 ms.
     */
    static void hideOnHover(Node onhover, Node hidethis) {
        onhover.setOnMouseEntered(event -> { EscapersAnimation.opacityTo(hidethis, 1); });
        onhover.setOnMouseExited(event -> { EscapersAnimation.opacityTo(hidethis, 0); });
    }
}
