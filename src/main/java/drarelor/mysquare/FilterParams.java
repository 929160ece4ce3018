/*
 * Immutable preset of saturation, contrast and brightness offsets plus a display name.
 * MainActivity passes the three numbers to its native process call, with brightness in the "light"
 * slot. toString leaves out the name.
 */
package drarelor.mysquare;

public class FilterParams {
    private int saturation;
    private int contrast;
    private int brightness;
    private String name;

    public FilterParams(int saturation, int contrast, int brightness, String name) {
        this.saturation = saturation;
        this.contrast = contrast;
        this.brightness = brightness;
        this.name = name;
    }

    public int getSaturation() {
        return saturation;
    }

    public int getContrast() {
        return contrast;
    }

    public int getBrightness() {
        return brightness;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Only the three numbers are printed, so two presets that differ only by name give the
        // same text.
        return "SatLumCont{" +
                "saturation=" + saturation +
                ", contrast=" + contrast +
                ", brightness=" + brightness +
                '}';
    }
}
