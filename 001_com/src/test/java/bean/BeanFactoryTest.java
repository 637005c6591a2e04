package bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeanFactoryTest {

    @Test
    public void missingFieldsFallBack() throws Exception {
        Trip none = BeanFactory.getTrip(new JSONObject("{\"hasTrip\":false,\"tripName\":\"x\",\"mileage\":5}"));
        assertFalse(none.hasTrip);
        assertNull(none.tripName);
        assertEquals(0, none.mileageCount, 0);

        Trip trip = BeanFactory.getTrip(new JSONObject("{\"hasTrip\":true,\"tripName\":\"Bay\",\"mileage\":42.5}"));
        assertTrue(trip.hasTrip);
        assertEquals("Bay", trip.tripName);
        assertEquals(42.5, trip.mileageCount, 0);
        assertEquals(Constant.TRACK_MODE_OFF, trip.mode);
        assertFalse(trip.gpsEnable);

        assertEquals(Constant.API_ERROR, BeanFactory.getStatus(new JSONObject()));
    }
}
