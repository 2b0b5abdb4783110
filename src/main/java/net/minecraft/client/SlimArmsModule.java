package net.minecraft.client;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelRenderer;

public class SlimArmsModule extends Module {
	public static SlimArmsModule instance = new SlimArmsModule();
	private ModelBase dummyBase;
	public ModelRenderer slimRightArm;
	public ModelRenderer slimLeftArm;

	public SlimArmsModule() {
		super("SlimArms", Category.MISC);
		isEnabled = false;
		buildModels();
	}

	private void buildModels() {
		dummyBase = new ModelBase() {};
		dummyBase.textureWidth = 64;
		dummyBase.textureHeight = 32;

		slimRightArm = new ModelRenderer(dummyBase, 40, 16);
		slimRightArm.addBox(-2.0f, -2.0f, -2.0f, 3, 12, 4, 0.0f);
		slimRightArm.setRotationPoint(-5.0f, 2.0f, 0.0f);

		slimLeftArm = new ModelRenderer(dummyBase, 40, 16);
		slimLeftArm.mirror = true;
		slimLeftArm.addBox(-1.0f, -2.0f, -2.0f, 3, 12, 4, 0.0f);
		slimLeftArm.setRotationPoint(5.0f, 2.0f, 0.0f);
	}

	public void copyRotations(ModelRenderer source, ModelRenderer target) {
		target.rotateAngleX = source.rotateAngleX;
		target.rotateAngleY = source.rotateAngleY;
		target.rotateAngleZ = source.rotateAngleZ;
		target.rotationPointX = source.rotationPointX;
		target.rotationPointY = source.rotationPointY;
		target.rotationPointZ = source.rotationPointZ;
	}
}
