/*
 * A Swing button that paints its own rounded body with a vertical gradient, a soft drop shadow, a
 * light outline and a top gloss, then draws the standard text over it. The gradient pair follows
 * the model state: pressed, rollover or normal. A timer eases shadowProgress toward 1 while the
 * mouse is over or pressing the button and toward 0 otherwise, and the shadow's opacity scales
 * with it.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.Timer;

class GradientRoundButton extends JButton {

    private int   radius        = 24;
    private int   shadowSize    = 6;
    private float shadowOpacity = 0.35f;

    private Color[] normalGrad  = { new Color(0x00C172), new Color(0x00A35F) };
    private Color[] hoverGrad   = { new Color(0x00EA88), new Color(0x00D37B) };
    private Color[] pressedGrad = { new Color(0x008F54), new Color(0x007041) };

    private float   shadowProgress = 0f;
    private Timer   animTimer;
    private boolean hoverListenerAdded;

    public GradientRoundButton(String text) {
        super(text);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setBorderPainted(false);
        setOpaque(false);
        setForeground(Color.WHITE);
        setFont(new Font("SansSerif", Font.BOLD, 15));
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        setRolloverEnabled(true);

        // The empty border keeps the text clear of the shadow margin. With the default shadowSize
        // of 6 that is 8px top and bottom and 16px left and right.
        int pad = shadowSize + 2;
        setBorder(BorderFactory.createEmptyBorder(pad, pad + 8, pad, pad + 8));

        // Each 15ms tick closes 20% of the remaining gap, so from 0 toward 1 the value goes 0.2,
        // 0.36, 0.488 and so on. Once it is within 0.02 of the target, it snaps there and the
        // timer stops.
        animTimer = new Timer(15, e -> {
            boolean hover = getModel().isRollover() || getModel().isPressed();
            float target  = hover ? 1f : 0f;
            if (Math.abs(shadowProgress - target) < 0.02f) {
                shadowProgress = target;
                ((Timer) e.getSource()).stop();
            } else {
                shadowProgress += (target - shadowProgress) * 0.20f;
            }
            repaint();
        });
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // addNotify runs each time the window is shown again; the listener is added once.
        if (hoverListenerAdded) return;
        hoverListenerAdded = true;
        addMouseListener(new MouseAdapter() {
            @Override public void mouseEntered(MouseEvent e) { startAnim(); }
            @Override public void mouseExited (MouseEvent e) { startAnim(); }
        });
    }

    private void startAnim() {
        // Enter and exit only start the timer, and each tick reads the current rollover state, so
        // a quick exit just reverses the easing.
        if (!animTimer.isRunning()) animTimer.start();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Works on a copy so the hints, stroke and paint don't leak into the graphics Swing passes
        // to other painting.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,       RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING,          RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,     RenderingHints.VALUE_STROKE_PURE);

        int w  = getWidth();
        int h  = getHeight();
        int s  = shadowSize;
        int bw = w - s * 2;
        int bh = h - s * 2;

        // Тень
        int layers = 6;
        for (int i = layers; i >= 1; i--) {
            // Layers run from the widest (i = 6) inward. At full progress the outer layer's alpha
            // is 0.35 × 6/6 / 6 ≈ 0.058 and the inner one's is about 0.0097; the layers overlap,
            // so the shadow darkens toward the body.
            float alpha = shadowOpacity * shadowProgress * ((float) i / layers) / layers;
            g2.setColor(new Color(0f, 0f, 0f, Math.min(alpha, 0.5f)));
            float grow = i * 1.2f;
            // Each layer grows by 1.2px per step around the body and is shifted 1px right and 3px
            // down, so the shadow falls below the button.
            g2.fill(new RoundRectangle2D.Float(
                    s - grow / 2f + 1f,
                    s - grow / 2f + 3f,
                    bw + grow, bh + grow,
                    radius + grow, radius + grow));
        }

        // Кнопка
        Color[] grad = getModel().isPressed()   ? pressedGrad :
                       getModel().isRollover()  ? hoverGrad   : normalGrad;
        int pressOffset = getModel().isPressed()  ? 1 : 0;
        // When the button is pressed, the top moves down 1px and the height shrinks by 1, so the
        // bottom edge stays put and the body looks pushed in.
        int bx = s, bY = s + pressOffset;
        int bHeightPressed = bh - pressOffset;
        g2.setPaint(new GradientPaint(
            bx, bY, grad[0],
            bx, bY + bHeightPressed, grad[1]));
        g2.fill(new RoundRectangle2D.Float(
            bx, bY,
            bw, bHeightPressed,
            radius, radius));

        // Обводка + блик
        g2.setColor(new Color(255, 255, 255, 90));
        g2.setStroke(new BasicStroke(1.2f));
        // Inset by half the 1.2px stroke so the outline stays inside the filled shape.
        g2.draw(new RoundRectangle2D.Float(
            bx + 0.6f, bY + 0.6f,
            bw - 1.2f, bHeightPressed - 1.2f,
            radius, radius));
        g2.setColor(new Color(255, 255, 255, 45));
        g2.fill(new RoundRectangle2D.Float(
            bx + 4, bY + 2,
            bw - 8, (bHeightPressed / 2f) - 2,
            radius, radius));

        g2.dispose();

        // Текст: при pressed — смещаем graphics ВНИЗ на 1px
        if (pressOffset > 0) {
            Graphics2D gText = (Graphics2D) g.create();
            gText.translate(0, pressOffset);       // ← вниз на 1px
            // With content-area filling off, the superclass draws only the text and icon; the 1px
            // shift keeps the text on the pressed body.
            super.paintComponent(gText);
            gText.dispose();
        } else {
            super.paintComponent(g);
        }
    }

    @Override
    public boolean contains(int x, int y) {
        int s = shadowSize;
        // Clicks and rollover count only on the body, not the shadow margin. For example, a 100×40
        // button reacts only inside the rounded rectangle at (6, 6) sized 88×28.
        return new RoundRectangle2D.Float(
                s, s, getWidth() - s * 2, getHeight() - s * 2,
                radius, radius).contains(x, y);
    }
}
