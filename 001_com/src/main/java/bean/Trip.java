/*
 * Plain data holder filled by BeanFactory.getTrip from a trip reply.
 */
package bean;

public class Trip {
    public boolean hasTrip;
    public String tripName;
    public double mileageCount;
    public int mode;
    public boolean gpsEnable;
}
