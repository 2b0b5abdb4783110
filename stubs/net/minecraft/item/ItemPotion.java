// Stand-in for the host game's ItemPotion (not the real game): only the members this project calls, written from its callers.
package net.minecraft.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.potion.PotionEffect;

public class ItemPotion extends Item
{
    public ItemPotion(int id, String name, String displayName)
    {
        super(id, name, displayName);
        this.maxStackSize = 1;
    }

    /** The effects stored in the stack's "CustomPotionEffects" list (Id, Amplifier, Duration). */
    public List<PotionEffect> getEffects(ItemStack stack)
    {
        List<PotionEffect> out = new ArrayList<PotionEffect>();
        NBTTagCompound tag = stack.getTagCompound();
        if (tag != null && tag.hasKey("CustomPotionEffects"))
        {
            NBTTagList list = tag.getTagList("CustomPotionEffects", 10);
            for (int i = 0; i < list.tagCount(); i++)
            {
                NBTTagCompound e = list.getCompoundTagAt(i);
                out.add(new PotionEffect(e.getByte("Id"), e.getInteger("Duration"), e.getByte("Amplifier")));
            }
        }
        return out;
    }
}
