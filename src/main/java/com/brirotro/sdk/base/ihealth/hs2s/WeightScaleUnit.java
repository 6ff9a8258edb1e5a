package com.brirotro.sdk.base.ihealth.hs2s;

/**
 * 体重单位
 * <p>
 * WSUnit_Kg:千克
 * WSUnit_LB:磅
 * WSUnit_ST:英石
 */
public enum WeightScaleUnit {
    /**
     * Ordinals follow declaration order: Kg 0, LB 1, ST 2.
     */
    WSUnit_Kg, WSUnit_LB, WSUnit_ST

}
