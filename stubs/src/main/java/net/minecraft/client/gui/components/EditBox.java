// Stand-in for net.minecraft.client.gui.components.EditBox (Minecraft 1.20.1): a working single-line text field; drawing does nothing.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;
    private Component hint;
    private Consumer<String> responder;
    private int frame;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }


    /** tick: the cursor blink counter. */
    public void m_94120_() {
        frame++;
    }

    /** getValue. */
    public String m_94155_() {
        return value;
    }


    /** setMaxLength. */
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursor = Math.min(cursor, length);
            changed();
        }
    }

    /** setHint. */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }



    /** insertText. */
    public void m_94164_(String text) {
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (allowed(c)) clean.append(c);
        }
        int room = maxLength - value.length();
        String add = clean.length() > room ? clean.substring(0, Math.max(0, room)) : clean.toString();
        if (add.isEmpty()) return;
        value = value.substring(0, cursor) + add + value.substring(cursor);
        cursor += add.length();
        changed();
    }

    private static boolean allowed(char c) {
        return c != 167 && c >= ' ' && c != 127;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private boolean canConsumeInput() {
        return f_93624_ && m_93696_() && editable;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!canConsumeInput() || !allowed(c)) return false;
        m_94164_(Character.toString(c));
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        if (!canConsumeInput()) return false;
        // Only these six keys do anything here, whereas the game's EditBox also handles Shift
        // selection, Ctrl word jumps, select-all, copy, cut and paste.
        switch (key) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    changed();
                }
                return true;
            }
            case 261 -> { // delete
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    changed();
                }
                return true;
            }
            case 262 -> { // right
                cursor = Math.min(value.length(), cursor + 1);
                return true;
            }
            case 263 -> { // left
                cursor = Math.max(0, cursor - 1);
                return true;
            }
            case 268 -> { // home
                cursor = 0;
                return true;
            }
            case 269 -> { // end
                cursor = value.length();
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93624_) return false;
        boolean over = m_5953_(mouseX, mouseY);
        m_93692_(over);
        if (over && button == 0) {
            // The click becomes a column through a fixed character width, whereas the game
            // measures the shown text with its font.
            int chars = (int) ((mouseX - m_252754_() - 4) / Font.CHAR_WIDTH);
            cursor = Math.max(0, Math.min(value.length(), chars));
            return true;
        }
        return false;
    }

    /**
     * Draws nothing, whereas the game's EditBox draws its border, text, cursor and hint.
     */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }
}
