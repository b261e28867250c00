// Stand-in for MPAndroidChart's ColorTemplate, written from DashboardFragment's calls: six preset
// palettes (colours chosen here), which the app concatenates into its slice colours.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    public static final int[] COLORFUL_COLORS = { 0xFFE6194B, 0xFF3CB44B, 0xFFFFC61A, 0xFF4363D8, 0xFFF58231 };
    public static final int[] JOYFUL_COLORS = { 0xFF911EB4, 0xFF46C8D8, 0xFFF032E6, 0xFFBCF60C, 0xFFFA9EA8 };
    public static final int[] MATERIAL_COLORS = { 0xFF26A69A, 0xFF7E57C2, 0xFFEF6C00, 0xFF5C6BC0, 0xFF9CCC65 };
    public static final int[] VORDIPLOM_COLORS = { 0xFFD4A373, 0xFF90BE6D, 0xFFF9844A, 0xFF577590, 0xFFF94144 };
    public static final int[] PASTEL_COLORS = { 0xFFAEC6CF, 0xFFFFB347, 0xFFB39EB5, 0xFF77DD77, 0xFFCFCFC4 };
    public static final int[] LIBERTY_COLORS = { 0xFF1F3A5F, 0xFF8E2C3A, 0xFFD9B44A, 0xFF4F7942, 0xFF6D6875 };
}
