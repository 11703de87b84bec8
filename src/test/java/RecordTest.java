/*
 * Records one comment and rating, then finds them in the data_ store's dash-separated fields.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RecordTest {
  @Test
  public void recordStoresCommentAndRatingForPartyAndPolicy() throws Exception {
    Driver.startIn("New Zealand");
    Driver.record("National Party", "Regional Issues", "Lower taxes", 70);
    // party-country-comment-rating- per policy; National Party is party 2, Regional Issues policy 2
    String[] f = Driver.store("data_", 1).split("-", -1);
    // Each slot has four fields and each party 33 policies, so National (party 2) on policy 2
    // starts at ((1 * 33) + 1) * 4 = 136. The comment is field 138 and the rating field 139.
    int at = ((2 - 1) * 33 + 2 - 1) * 4;
    assertEquals("Lower taxes", f[at + 2]);
    assertEquals("70", f[at + 3]);
  }
}
