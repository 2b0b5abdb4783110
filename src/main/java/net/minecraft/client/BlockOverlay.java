package net.minecraft.client;

public class BlockOverlay
{
    public BlockOverlay()
    {
        ModuleSettings.add(new ModuleSettings.Setting("BlockOverlay", "Color", "White", new String[] {"White", "Red", "Green", "Blue", "Chroma", "Black"}));
        ModuleSettings.add(new ModuleSettings.Setting("BlockOverlay", "Outline Width", 2.0D, 1.0D, 5.0D, 0.5D));
        ModuleSettings.add(new ModuleSettings.Setting("BlockOverlay", "Fill", false));
        ModuleSettings.add(new ModuleSettings.Setting("BlockOverlay", "Fill Alpha", 26.0D, 0.0D, 255.0D, 1.0D));
    }
}
