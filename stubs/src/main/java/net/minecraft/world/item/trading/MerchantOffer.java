// Stand-in for net.minecraft.world.item.trading.MerchantOffer (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack baseCostA;
    private final ItemStack costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;

    public MerchantOffer(ItemStack costA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(costA, ItemStack.f_41583_, result, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(costA, costB, result, 0, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = costA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    /** getBaseCostA / getCostA / getCostB / getResult */
    public ItemStack m_45352_() { return baseCostA; }
    public ItemStack m_45358_() { return baseCostA.m_41777_(); }
    public ItemStack m_45364_() { return costB; }
    public ItemStack m_45368_() { return result; }
    /** assemble: a copy of the result */
    public ItemStack m_45370_() { return result.m_41777_(); }
    /** getUses / getMaxUses / increaseUses / isOutOfStock */
    public int m_45371_() { return uses; }
    public int m_45373_() { return maxUses; }
    public void m_45374_() { uses++; }
    public boolean m_45380_() { return uses >= maxUses; }
    /** getXp / getPriceMultiplier */
    public int m_45379_() { return xp; }
    public float m_45378_() { return priceMultiplier; }

    @Override public String toString() { return baseCostA + (costB.m_41619_() ? "" : " + " + costB) + " -> " + result + " (" + uses + "/" + maxUses + ")"; }
}
