/*
 * Checks that each home-page entry opens its own screen. open clicks an entry, waits for the
 * started intent and compares its target class, then returns the intent so its extras can be
 * checked. The scanner entry is followed through its permission request first.
 */
package h9c.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import h9c.com.creditcard.AccountCardsActivity;
import h9c.com.creditcard.AcctRechargeActivity;
import h9c.com.creditcard.CreditCardRepayActivity;
import h9c.com.creditcard.IndexActivity;
import h9c.com.creditcard.MsgActivity;
import h9c.com.creditcard.R;
import h9c.com.example.qr_codescan.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The home page's entries open their screens (insurance, card application and "more": InfoPagesTest). */
public class HomePageTest extends HostTest {

    private static Intent open(IndexActivity home, int entry, Class<?> screen) {
        click(home, entry);
        Intent intent = nextIntent(home);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void everyEntryOpensItsScreen() {
        IndexActivity home = homeLoggedIn();
        open(home, R.id.imageView9, AccountCardsActivity.class);
        // The two recharge entries open the same screen and differ only in extras: this one has
        // none, while the next carries from=xiaofei.
        assertNull(open(home, R.id.imageView59, AcctRechargeActivity.class).getExtras());
        assertEquals("xiaofei", open(home, R.id.imageView10, AcctRechargeActivity.class).getStringExtra("from"));
        open(home, R.id.ll_huankuan, CreditCardRepayActivity.class);
        open(home, R.id.imageView4, MsgActivity.class);

        click(home, R.id.imageView11);
        assertEquals("暂未开放该功能!", toast());
        // This entry only shows a toast and starts nothing.
        assertNull(shadowOf(home).peekNextStartedActivity());

        click(home, R.id.imageView3); // the scanner first asks for its permissions
        // Robolectric records the permission request as a started intent with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextIntent(home).getAction());
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once both permissions are granted, the same entry opens the scanner directly.
        open(home, R.id.imageView3, MipcaActivityCapture.class);
    }
}
