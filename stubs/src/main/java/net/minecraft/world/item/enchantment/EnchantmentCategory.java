// Stand-in for net.minecraft.world.item.enchantment.EnchantmentCategory (Minecraft 1.20.1, with Forge's create()): plain working replacement.
// A class rather than an enum so that Forge's create(name, predicate) can add categories at run time.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;

public class EnchantmentCategory {
    /**
     * This list holds only categories made through create; Minecraft's built-in categories such as
     * ARMOR and WEAPON do not exist in this stub.
     */
    private static final List<EnchantmentCategory> VALUES = new ArrayList<>();

    private final String name;
    private final Predicate<Item> delegate;

    private EnchantmentCategory(String name, Predicate<Item> delegate) {
        this.name = name;
        this.delegate = delegate;
        VALUES.add(this);
    }

    /** Forge: a new category matching the given items */
    public static EnchantmentCategory create(String name, Predicate<Item> delegate) { return new EnchantmentCategory(name, delegate); }

    /** canEnchant */
    public boolean m_7454_(Item item) { return delegate.test(item); }

    public String name() { return name; }
    public static EnchantmentCategory[] values() { return VALUES.toArray(EnchantmentCategory[]::new); }
    @Override public String toString() { return name; }
}
