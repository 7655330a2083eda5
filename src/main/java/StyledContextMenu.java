/*
 * Draws a popup menu itself: the popup paints a layered shadow, a dark gradient body, an accent
 * outline and a top highlight inside a transparent border SHADOW pixels wide. Each item paints its
 * own rounded hover or pressed highlight before the normal text painting. BoxLayout stacks items
 * and separators vertically, and addItem wires a Runnable in as the item's action. Mouse listener
 * flags on each item drive which highlight is painted and trigger the repaint.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;

/**
 * Современный контекстный menu в стиле «glass» с мягкой тенью,
 * градиентом и плавными углами.
 */
public class StyledContextMenu extends JPopupMenu {

    /**
     * RADIUS is the body's corner arc; SHADOW is the margin on every side, reserved by the border
     * below, where the shadow paints outside the body.
     */
    private static final int RADIUS = 14;
    private static final int SHADOW = 6;
    private static final int ARC_PAD = 4;

    public StyledContextMenu() {
        super();
        // Non-opaque, together with the isOpaque override, so corners and the shadow margin are
        // not filled with the background.
        setOpaque(false);
        setBorder(new EmptyBorder(SHADOW, SHADOW, SHADOW, SHADOW));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    /** Добавляет стилизованный пункт с обработчиком действия. */
    public JMenuItem addItem(String text, Runnable action) {
        StyledMenuItem item = new StyledMenuItem(text);
        // The Runnable runs each time the item fires; a null action throws NullPointerException
        // only when the item is clicked.
        item.addActionListener(e -> action.run());
        add(item);
        return item;
    }

    /** Добавляет стилизованный разделитель. */
    public void addStyledSeparator() {
        JComponent sep = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(new Color(255, 255, 255, 70));
                g2.setStroke(new BasicStroke(1f));
                int y = getHeight() / 2;
                // The line runs from x = 8 to width − 8, for example 8 to 192 on a 200-pixel-wide
                // separator.
                g2.drawLine(ARC_PAD * 2, y, getWidth() - ARC_PAD - ARC_PAD, y);
                g2.dispose();
            }
        };
        sep.setOpaque(false);
        // Preferred width 0 adds nothing to the menu's width; the maximum height of 9 stops
        // BoxLayout from stretching it vertically.
        sep.setPreferredSize(new Dimension(0, 9));
        sep.setMaximumSize(new Dimension(Integer.MAX_VALUE, 9));
        add(sep);
    }

    // ── Стилизованный пункт меню ─────────────────────────────────────────────
    static class StyledMenuItem extends JMenuItem {

        private boolean hover;
        private boolean pressedItem;

        StyledMenuItem(String text) {
            super(text);
            setOpaque(false);
            setContentAreaFilled(false);
            setBorderPainted(false);
            setFocusPainted(false);
            setForeground(Color.WHITE);
            setFont(new Font("SansSerif", Font.PLAIN, 14));
            setCursor(new Cursor(Cursor.HAND_CURSOR));
            setBorder(new EmptyBorder(6, 14, 6, 18));
            // The unbounded maximum width lets BoxLayout stretch every item to the menu's width,
            // while the height is capped at 34.
            setMaximumSize(new Dimension(Integer.MAX_VALUE, 34));

            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    hover = true;
                    repaint();
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    hover = false;
                    // Leaving also clears the pressed state, so the dark highlight does not stick
                    // when the button is released outside.
                    pressedItem = false;
                    repaint();
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    pressedItem = true;
                    repaint();
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    pressedItem = false;
                    repaint();
                }
            });
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

            int w = getWidth(), h = getHeight();
            int ar = 10;

            if (pressedItem) {
                g2.setColor(new Color(0, 112, 65, 230));
                // The highlight is inset 4 pixels on every side, for example 192×26 on a 200×34
                // item.
                g2.fill(new RoundRectangle2D.Float(4, 4, w - 8, h - 8, ar, ar));
            } else if (hover) {
                GradientPaint gp = new GradientPaint(
                        0, 0, new Color(0, 234, 136, 235),
                        0, h, new Color(0, 211, 123, 235));
                g2.setPaint(gp);
                g2.fill(new RoundRectangle2D.Float(4, 4, w - 8, h - 8, ar, ar));
                g2.setColor(new Color(255, 255, 255, 60));
                g2.setStroke(new BasicStroke(1f));
                // The half-pixel offset and 1-pixel shrink keep the 1-pixel outline centered on
                // pixel rows, inside the filled shape.
                g2.draw(new RoundRectangle2D.Float(4.5f, 4.5f, w - 8 - 1f, h - 8 - 1f, ar, ar));
            }

            g2.dispose();
            // The superclass paints after the highlight so text draws on top; content-area filling
            // is disabled, so it does not paint over the highlight.
            super.paintComponent(g);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

        int w = getWidth(), h = getHeight();
        // Body size without the shadow margin, for example 188×88 for a 200×100 popup.
        int bw = w - SHADOW * 2, bh = h - SHADOW * 2;

        // мягкая тень в несколько слоёв
        for (int i = SHADOW; i >= 1; i--) {
            // Alpha is 0.30·(i/6)/6, from 0.05 for the widest layer (i = 6) down to about 0.008
            // for i = 1; overlapping layers darken toward the body.
            float alpha = 0.30f * (i / (float) SHADOW) / SHADOW;
            g2.setColor(new Color(0f, 0f, 0f, Math.min(alpha, 0.40f)));
            float grow = i * 1.3f;
            // Each layer grows by 1.3·i and is centered on the body, then shifted by 1 right and 2
            // down so the shadow falls below-right.
            g2.fill(new RoundRectangle2D.Float(SHADOW - grow / 2 + 1, SHADOW - grow / 2 + 2,
                                                bw + grow, bh + grow, RADIUS + grow, RADIUS + grow));
        }

        // стеклянная заливка с вертикальным градиентом
        GradientPaint gp = new GradientPaint(
                0, SHADOW, new Color(28, 34, 32, 250),
                0, SHADOW + bh, new Color(18, 24, 22, 250));
        g2.setPaint(gp);
        g2.fill(new RoundRectangle2D.Float(SHADOW, SHADOW, bw, bh, RADIUS, RADIUS));

        // тонкая рамка в акцентном цвете
        g2.setColor(new Color(0, 193, 114, 180));
        g2.setStroke(new BasicStroke(1.2f));
        // Insetting by 0.6, half the 1.2 stroke width, keeps the whole outline inside the body's
        // bounds.
        g2.draw(new RoundRectangle2D.Float(SHADOW + 0.6f, SHADOW + 0.6f,
                bw - 1.2f, bh - 1.2f, RADIUS, RADIUS));

        // блик сверху
        g2.setColor(new Color(255, 255, 255, 18));
        // A faint white fill over the top third of the body, inset 3 pixels horizontally.
        g2.fill(new RoundRectangle2D.Float(SHADOW + 3, SHADOW + 2, bw - 6, bh / 3f, RADIUS, RADIUS));

        g2.dispose();
    }

    @Override
    public boolean isOpaque() {
        return false;
    }
}
