package net.meldarel.netexpress;

import android.widget.ListView;
import android.widget.TextView;

import deliveries.DeliveryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric against the stand-in server, as the README says, and prints
 * what the delivery list screen shows. Not a test: surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        DeliveryServer server = DeliveryServer.withSampleData();
        try {
            MainActivity activity = AppDriver.launch(server.url(),
                    System.getProperty("CodeCml", "CML01"), Integer.getInteger("ACL_All", 0));
            ListView list = AppDriver.waitForList(activity);
            System.out.println(((TextView) activity.findViewById(R.id.t_livraisons)).getText());
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println(String.join(" | ", AppDriver.rowTexts(list, i)));
            }
        } finally {
            server.stop();
        }
    }
}
