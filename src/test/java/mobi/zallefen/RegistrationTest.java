package mobi.zallefen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RegistrationTest extends SdkTestCase {

    @Test
    public void registerMakesTheServerKnowTheDevice() throws Exception {
        ZalleFen.register(app);
        waitFor(() -> server.isRegistered(SDK_KEY, deviceId()));
        assertEquals("1.7.3", ZalleFen.getSdkVersion());
    }
}
