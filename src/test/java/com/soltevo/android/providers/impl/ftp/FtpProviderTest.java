package com.soltevo.android.providers.impl.ftp;

import com.zalnonix.android.FreshEventBus;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.AccountDao;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.Provider;
import com.soltevo.android.providers.ProviderManager;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.CreateFolderResult;
import com.soltevo.android.providers.methods.results.ListResult;
import com.soltevo.android.transfers.ui.events.WorkerFinishedEvent;
import com.zalnonix.android.ApplicationConstants;
import com.zalnonix.android.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Sign-in through the login dialog and the provider's methods against FTP, FTPS and SFTP servers
 * started here on free ports of 127.0.0.1, each serving a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpProviderTest {

  // positions in the dialog's type spinner
  private static final int FTP = 0, FTPS_IMPLICIT = 1, FTPS_EXPLICIT = 2, SFTP = 3;

  /**
   * Each test gets its own home folder and keystore, deleted afterwards.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Activity activity;
  /**
   * The folder that every server serves, so the tests check uploads and folders directly on disk.
   */
  private File home;
  /**
   * Kept after the server starts so port() can look up each listener's bound port by name.
   */
  private FtpServerFactory ftpFactory;
  /**
   * Null unless startFtp ran; tearDown stops only the servers that were started.
   */
  private FtpServer ftpServer;
  private SshServer sshServer;
  /**
   * press sets a new latch before each click, so a wait is released only by a WorkerFinishedEvent
   * that arrives after that press.
   */
  private CountDownLatch finished;

  @Before
  public void setUp() throws Exception {
    FreshEventBus.reset();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    home = tmp.newFolder("home");
    EventBus.getDefault().register(this);
  }

  @After
  public void tearDown() throws Exception {
    EventBus.getDefault().unregister(this);
    if (ftpServer != null)
      ftpServer.stop();
    if (sshServer != null)
      sshServer.stop(true);
  }

  public void onEvent(WorkerFinishedEvent event) {
    finished.countDown();
  }

  @Test
  public void ftpSignInCreateFolderUploadListAndDownload() throws Exception {
    startFtp(false);
    // signIn also checks that the stored remote id is the port as text.
    Account account = signIn(FTP, port("default"), "user");
    // The row keeps the connection type's name in the auth token, the host in the public key and
    // the password in the private key.
    assertEquals("FTP", account.getAuthToken());
    assertEquals("127.0.0.1", account.getPublicKey());
    assertEquals("pw", account.getPrivateKey());
    assertFolderUploadListAndDownload(account);
  }

  @Test
  public void sftpSignInCreateFolderUploadListAndDownload() throws Exception {
    sshServer = SshServer.setUpDefaultServer();
    sshServer.setHost("127.0.0.1");
    // Port 0 binds a free port, which getPort returns after start.
    sshServer.setPort(0);
    // The generator makes a host key, so no key file has to exist beforehand.
    sshServer.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
    // Accepts only the user "user" with password "pw", the same credentials as the FTP users.
    sshServer.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "pw".equals(password));
    sshServer.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
    // The virtual file system roots each session at home, so SFTP paths resolve inside the same
    // folder the FTP tests use.
    sshServer.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
    sshServer.start();

    Account account = signIn(SFTP, sshServer.getPort(), "user");
    assertEquals("SFTP", account.getAuthToken());
    assertFolderUploadListAndDownload(account);
  }

  @Test
  public void ftpsSignInExplicitAndImplicit() throws Exception {
    startFtp(true);
    // Explicit FTPS uses the "default" listener's port.
    Account account = signIn(FTPS_EXPLICIT, port("default"), "user");
    assertEquals("FTPS_EXPLICIT", account.getAuthToken());
    // The folder is made directly on disk, so the listing below must report it.
    new File(home, "Camera").mkdir();
    // the listing runs over a protected data connection
    assertEquals("Camera", list(account).getFolderContents().get(0).getName());

    // the same user on another server (here the implicit port) is another account
    Account implicit = signIn(FTPS_IMPLICIT, port("implicit"), "user");
    assertEquals("FTPS_IMPLICIT", implicit.getAuthToken());
    // The same user on a different port must get its own row with a different id.
    assertNotEquals(account.getId(), implicit.getId());
    assertEquals("Camera", list(implicit).getFolderContents().get(0).getName());
    // refresh reloads the first row from the database, showing that the second sign-in left its
    // type unchanged.
    account.refresh();
    assertEquals("FTPS_EXPLICIT", account.getAuthToken());
    assertEquals("Camera", list(account).getFolderContents().get(0).getName());
  }

  @Test
  public void refusedLoginShowsTheDialogAgainAndItsRetrySignsInToTheSamePort() throws Exception {
    startFtp(false);
    // Starts the sign-in directly, since this test needs the dialog instance before pressing
    // connect.
    FtpAuthenticationBean_.getInstance_(activity).startAuthentication(activity);
    FtpLoginDialog first = loginDialog();
    // A wrong password makes the server refuse the login.
    connect(first, FTP, port("default"), "user", "wrong");

    // After a refusal, a new dialog instance must carry the user name and the type name in its
    // arguments.
    FtpLoginDialog again = loginDialog();
    assertNotSame(first, again);
    assertEquals("user", again.getArguments().getString("username"));
    assertEquals("FTP", again.getArguments().getString("type"));
    // A refused login stores no row for the user.
    assertNull(storedAccount("user"));

    // Only the password is retyped; the address and type come from the reopened dialog.
    AlertDialog alert = (AlertDialog) again.getDialog();
    ((EditText) alert.findViewById(R.id.etPassword)).setText("pw");
    press(alert);
    // The stored remote id equals the plain listener's port, showing the retry reached the same
    // port.
    assertEquals(port("default") + "", storedAccount("user").getRemoteId());
  }

  @Test
  public void anSftpAddressWithItsSchemeAndNoPortUsesPort22() throws Exception {
    FtpAuthenticationBean_.getInstance_(activity).startAuthentication(activity);
    // The scheme is typed in the address field without a port.
    AlertDialog alert = (AlertDialog) loginDialog().getDialog();
    ((EditText) alert.findViewById(R.id.etUrl)).setText("sftp://127.0.0.1");
    ((Spinner) alert.findViewById(R.id.type)).setSelection(SFTP);
    // press still waits for WorkerFinishedEvent, so the failed attempt has to end that way too.
    press(alert);
    // no server answers there, so the dialog opens again with the address used
    assertEquals("127.0.0.1:22", loginDialog().getArguments().getString("url"));
  }

  @Test
  public void anEmptyAddressEndsTheSignInSoTheNextTapSignsInOnce() throws Exception {
    startFtp(false);
    FtpAuthenticationBean_ bean = FtpAuthenticationBean_.getInstance_(activity);
    // The positive button is pressed with the address field left empty.
    bean.startAuthentication(activity);
    ((AlertDialog) loginDialog().getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Once the looper has run, the bean is no longer registered on the bus, which means the
    // sign-in has ended.
    assertFalse(EventBus.getDefault().isRegistered(bean));
    // only spaces are no address either
    bean.startAuthentication(activity);
    // The address is set to two spaces before pressing connect.
    AlertDialog spaces = (AlertDialog) loginDialog().getDialog();
    ((EditText) spaces.findViewById(R.id.etUrl)).setText("  ");
    spaces.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(EventBus.getDefault().isRegistered(bean));

    // A real sign-in after the two abandoned ones; storedAccount returns the newest row for the
    // user.
    bean.startAuthentication(activity);
    connect(loginDialog(), FTP, port("default"), "user", "pw");
    assertEquals(port("default") + "", storedAccount("user").getRemoteId());
  }

  /**
   * The parent is null, so Camera is made at the root, which for both FTP and SFTP is home.
   */
  private void assertFolderUploadListAndDownload(Account account) throws Exception {
    Provider provider = ProviderManager.getInstance().getProviderById(ApplicationConstants.PROVIDER_FTP);
    CreateFolderResult created = provider.getCreateFolderMethod().execute(activity, null, account, "Camera");
    assertEquals(RequestStatus.SUCCESS, created.getStatus());
    assertTrue(new File(home, "Camera").isDirectory());

    byte[] bytes = "not really a jpeg".getBytes("UTF-8");
    // The name contains a space, and the same name must come back from the listing.
    File photo = tmp.newFile("IMG 1.jpg");
    Files.write(photo.toPath(), bytes);
    assertEquals(RequestStatus.SUCCESS,
        provider.getUploadMethod().execute(activity, created.getNewFolder(), account, photo));
    assertArrayEquals(bytes, Files.readAllBytes(new File(home, "Camera/IMG 1.jpg").toPath()));

    // The root must hold only Camera, since the upload went inside it.
    ListResult root = list(account);
    assertEquals(1, root.getFolderContents().size());
    RemoteEntry folder = root.getFolderContents().get(0);
    assertEquals("Camera", folder.getName());
    assertTrue(folder.getFolder());
    ListResult inFolder = provider.getListMethod().execute(activity, folder);
    assertEquals(RequestStatus.SUCCESS, inFolder.getStatus());
    RemoteEntry remote = inFolder.getFolderContents().get(0);
    assertEquals("IMG 1.jpg", remote.getName());
    // The listed size must be 17, the length in bytes of "not really a jpeg".
    assertEquals(bytes.length, remote.getSize());

    File copy = tmp.newFile("copy.jpg");
    // The download writes to an existing file path, and the contents must match the uploaded bytes
    // exactly.
    assertEquals(RequestStatus.SUCCESS, DownloadMethod_.getInstance_(activity).execute(activity, remote, account, copy));
    assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
  }

  private ListResult list(Account account) {
    // Lists the account's root and fails the test unless the status is SUCCESS.
    ListResult result = ProviderManager.getInstance().getProviderById(ApplicationConstants.PROVIDER_FTP).getListMethod().execute(activity, account);
    assertEquals(RequestStatus.SUCCESS, result.getStatus());
    return result;
  }

  private Account signIn(int type, int port, String user) throws Exception {
    // Each call opens a new dialog through the bean, so sign-ins in one test are independent.
    FtpAuthenticationBean_.getInstance_(activity).startAuthentication(activity);
    connect(loginDialog(), type, port, user, "pw");
    Account account = storedAccount(user);
    // The remote id is the port as a string; port 2121 is stored as "2121".
    assertEquals(port + "", account.getRemoteId());
    return account;
  }

  private Account storedAccount(String user) {
    // Returns the newest row, the one with the highest id, for the FTP provider and this remote
    // name, or null when there is none.
    return DaoHelper.getAccountDao().queryBuilder()
        .where(AccountDao.Properties.ProviderId.eq(ApplicationConstants.PROVIDER_FTP), AccountDao.Properties.RemoteName.eq(user))
        .orderDesc(AccountDao.Properties.Id).limit(1).unique();
  }

  private FtpLoginDialog loginDialog() {
    // Idles the main looper first, so a dialog shown by posted work is attached before the lookup
    // by tag.
    shadowOf(Looper.getMainLooper()).idle();
    return (FtpLoginDialog) activity.getFragmentManager().findFragmentByTag("loginDialog");
  }

  /** Fills the dialog in as a user would, then presses connect. */
  private void connect(FtpLoginDialog dialog, int type, int port, String user, String password) throws Exception {
    AlertDialog alert = (AlertDialog) dialog.getDialog();
    ((EditText) alert.findViewById(R.id.etUrl)).setText("127.0.0.1:" + port);
    ((EditText) alert.findViewById(R.id.etUsername)).setText(user);
    ((EditText) alert.findViewById(R.id.etPassword)).setText(password);
    ((Spinner) alert.findViewById(R.id.type)).setSelection(type);
    press(alert);
  }

  /** Presses connect and waits for the sign-in to end. */
  private void press(AlertDialog alert) throws Exception {
    // The latch is created before the click, so the event of this sign-in cannot count down an
    // older latch.
    finished = new CountDownLatch(1);
    alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // the button's handler runs on the main looper, the sign-in on a background thread
    shadowOf(Looper.getMainLooper()).idle();
    // Waits up to 60 seconds for the sign-in to end; the second idle then runs anything it posted
    // back, such as a reopened dialog.
    assertTrue(finished.await(60, TimeUnit.SECONDS));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private int port(String listener) {
    // Reads the port the named listener bound after start, since every listener asks for port 0.
    return ftpFactory.getListener(listener).getPort();
  }

  /** Plain FTP, or explicit FTPS ("default") and implicit FTPS with a keystore made here. */
  private void startFtp(boolean ssl) throws Exception {
    ftpFactory = new FtpServerFactory();
    SslConfigurationFactory sslFactory = new SslConfigurationFactory();
    if (ssl) {
      File keystore = new File(tmp.getRoot(), "ftps.p12");
      // keytool from the running JDK makes a PKCS12 keystore holding an RSA key pair under alias
      // "ftps", valid for two days, with the same password for store and key.
      Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
          "-keyalg", "RSA", "-alias", "ftps", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
          "-keystore", keystore.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
      // An exit code other than 0 means no keystore was made, and the test stops here.
      assertEquals(0, keytool.waitFor());
      sslFactory.setKeystoreFile(keystore);
      sslFactory.setKeystoreType("PKCS12");
      sslFactory.setKeystorePassword("secret");
    }
    // Plain FTP gets only "default"; with SSL an "implicit" listener is added alongside it.
    for (String name : ssl ? new String[] {"default", "implicit"} : new String[] {"default"}) {
      ListenerFactory listener = new ListenerFactory();
      listener.setServerAddress("127.0.0.1");
      listener.setPort(0);
      if (ssl) {
        // Each listener gets its own SSL configuration, built from the same keystore.
        listener.setSslConfiguration(sslFactory.createSslConfiguration());
        // The "default" listener waits for the client to ask for TLS, while the "implicit" one
        // expects TLS from its first byte.
        listener.setImplicitSsl(name.equals("implicit"));
      }
      ftpFactory.addListener(name, listener.createListener());
    }
    // Two users, "user" and "other", share the password "pw" and the home folder.
    UserManager users = new PropertiesUserManagerFactory().createUserManager();
    for (String name : new String[] {"user", "other"}) {
      BaseUser user = new BaseUser();
      user.setName(name);
      user.setPassword("pw");
      user.setHomeDirectory(home.getPath());
      // WritePermission is the only authority each user gets, which lets the provider make folders
      // and upload.
      user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
      users.save(user);
    }
    ftpFactory.setUserManager(users);
    ftpServer = ftpFactory.createServer();
    // Starting binds every listener, after which port() can read the bound ports.
    ftpServer.start();
  }
}
