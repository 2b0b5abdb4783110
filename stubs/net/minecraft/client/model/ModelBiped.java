// Stand-in for the host game's ModelBiped (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.model;

import net.minecraft.entity.Entity;

/**
 * A standing figure of head, hat layer, body, two arms and two legs (and a cloak), in pixel
 * units with y pointing down: the head sits above y 0, the legs hang from y 12.
 */
public class ModelBiped extends ModelBase {
    public ModelRenderer bipedHead;
    public ModelRenderer bipedHeadwear;
    public ModelRenderer bipedBody;
    public ModelRenderer bipedRightArm;
    public ModelRenderer bipedLeftArm;
    public ModelRenderer bipedRightLeg;
    public ModelRenderer bipedLeftLeg;
    public ModelRenderer bipedCloak;

    /** inflate grows every box; yOffset moves the whole figure down; the texture is texW x texH. */
    public ModelBiped(float inflate, float yOffset, int texW, int texH) {
        this.textureWidth = texW;
        this.textureHeight = texH;
        bipedCloak = new ModelRenderer(this, 0, 0);
        bipedCloak.addBox(-5.0F, 0.0F, -1.0F, 10, 16, 1, inflate);
        bipedHead = new ModelRenderer(this, 0, 0);
        bipedHead.addBox(-4.0F, -8.0F, -4.0F, 8, 8, 8, inflate);
        bipedHead.setRotationPoint(0.0F, yOffset, 0.0F);
        bipedHeadwear = new ModelRenderer(this, 32, 0);
        bipedHeadwear.addBox(-4.0F, -8.0F, -4.0F, 8, 8, 8, inflate + 0.5F);
        bipedHeadwear.setRotationPoint(0.0F, yOffset, 0.0F);
        bipedBody = new ModelRenderer(this, 16, 16);
        bipedBody.addBox(-4.0F, 0.0F, -2.0F, 8, 12, 4, inflate);
        bipedBody.setRotationPoint(0.0F, yOffset, 0.0F);
        bipedRightArm = new ModelRenderer(this, 40, 16);
        bipedRightArm.addBox(-3.0F, -2.0F, -2.0F, 4, 12, 4, inflate);
        bipedRightArm.setRotationPoint(-5.0F, 2.0F + yOffset, 0.0F);
        bipedLeftArm = new ModelRenderer(this, 40, 16);
        bipedLeftArm.mirror = true;
        bipedLeftArm.addBox(-1.0F, -2.0F, -2.0F, 4, 12, 4, inflate);
        bipedLeftArm.setRotationPoint(5.0F, 2.0F + yOffset, 0.0F);
        bipedRightLeg = new ModelRenderer(this, 0, 16);
        bipedRightLeg.addBox(-2.0F, 0.0F, -2.0F, 4, 12, 4, inflate);
        bipedRightLeg.setRotationPoint(-1.9F, 12.0F + yOffset, 0.0F);
        bipedLeftLeg = new ModelRenderer(this, 0, 16);
        bipedLeftLeg.mirror = true;
        bipedLeftLeg.addBox(-2.0F, 0.0F, -2.0F, 4, 12, 4, inflate);
        bipedLeftLeg.setRotationPoint(1.9F, 12.0F + yOffset, 0.0F);
    }

    /**
     * Walk swing from limbSwing/limbSwingAmount, a slow arm sway from ageInTicks, head turn from
     * headYaw/headPitch (degrees). Every angle is written, so zero inputs give the rest pose.
     */
    public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks,
                                  float headYaw, float headPitch, float scale, Entity entity) {
        float rad = (float) Math.PI / 180.0F;
        bipedHead.rotateAngleY = headYaw * rad;
        bipedHead.rotateAngleX = headPitch * rad;
        bipedHeadwear.rotateAngleY = bipedHead.rotateAngleY;
        bipedHeadwear.rotateAngleX = bipedHead.rotateAngleX;
        bipedBody.rotateAngleX = 0.0F;
        bipedBody.rotateAngleY = 0.0F;
        float swing = (float) Math.cos(limbSwing * 0.6662F);
        float counter = (float) Math.cos(limbSwing * 0.6662F + Math.PI);
        bipedRightArm.rotateAngleX = counter * 2.0F * limbSwingAmount * 0.5F;
        bipedLeftArm.rotateAngleX = swing * 2.0F * limbSwingAmount * 0.5F;
        bipedRightArm.rotateAngleY = 0.0F;
        bipedLeftArm.rotateAngleY = 0.0F;
        float sway = (float) Math.cos(ageInTicks * 0.09F) * 0.05F + 0.05F;
        bipedRightArm.rotateAngleZ = sway;
        bipedLeftArm.rotateAngleZ = -sway;
        bipedRightArm.rotateAngleX += (float) Math.sin(ageInTicks * 0.067F) * 0.05F;
        bipedLeftArm.rotateAngleX -= (float) Math.sin(ageInTicks * 0.067F) * 0.05F;
        bipedRightLeg.rotateAngleX = swing * 1.4F * limbSwingAmount;
        bipedLeftLeg.rotateAngleX = counter * 1.4F * limbSwingAmount;
        bipedRightLeg.rotateAngleY = 0.0F;
        bipedLeftLeg.rotateAngleY = 0.0F;
    }

    /** Draws the cloak with the bound cape texture. */
    public void renderCloak(float scale) {
        bipedCloak.render(scale);
    }
}
