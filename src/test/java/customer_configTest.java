/*
 * Tests customer_config end to end by writing an XML config into a temporary directory, starting
 * the program in a separate JVM with command-line options, and then checking its exit code, its
 * console output and the rewritten file. run builds the java command from the current java.home
 * and class path. add supplies a full set of options for an add, so each add test varies only the
 * config text and the client number.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Runs customer_config in a child JVM, as its users do: main may end in System.exit and keeps its arguments in static fields.
public class customer_configTest
{
  /**
   * JUnit injects a new directory for each test and deletes it afterwards, so tests never see each
   * other's config.xml.
   */
  @TempDir
  Path dir;

  /**
   * A minimal client block for client 7; tests insert it verbatim and compare files exactly, so
   * its line breaks matter.
   */
  private static final String CLIENT_7 = "<system user=\"7/ann/sales\" password=\"pw7\" client=\"7\">\n"
    + "<connectionStrings>\n</connectionStrings>\n</system>\n";
  /**
   * replace swaps every 7, giving user 8/ann/sales, password pw8 and client 8.
   */
  private static final String CLIENT_8 = CLIENT_7.replace("7", "8");

  /**
   * Always writes config.xml, so a second call in the same test overwrites the first.
   */
  private Path config(String text) throws Exception {
    Path file = dir.resolve("config.xml");
    Files.writeString(file, text);
    return file;
  }

  private String[] run(String... args) throws Exception {
    List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
      "-cp", System.getProperty("java.class.path"), "customer_config"));
    command.addAll(Arrays.asList(args));
    // Merging stderr into stdout lets one read collect every message, and reading before waitFor
    // keeps a full pipe from stalling the child.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes());
    // Index 0 holds the exit code as text, index 1 the combined output.
    return new String[] { String.valueOf(process.waitFor()), output };
  }

  /**
   * The connection name is fixed to test, matching the connection the add tests prepare.
   */
  private String[] add(Path file, String clientNumber) throws Exception {
    return run("-operation", "add", "-configFile", file.toString(), "-connectionName", "test", "-clientNumber", clientNumber,
      "-clientUser", "bob", "-clientDepartment", "it", "-clientPassword", "secret",
      "-mainDatabaseSource", "db1", "-mainDatabaseCatalog", "Main", "-mainDatabaseUserid", "mu", "-mainDatabasePassword", "mp",
      "-reportDatabaseSource", "db2", "-reportDatabaseCatalog", "Report", "-reportDatabaseUserid", "ru", "-reportDatabasePassword", "rp");
  }

  @Test
  public void addWritesTheClientUnderItsConnection() throws Exception {
    Path file = config("<configuration>\n<connection name=\"prod\">\n" + CLIENT_7 + "</connection>\n\n<connection name=\"test\">\n</connection>\n</configuration>\n");
    assertEquals("0", add(file, "42")[0]);
    // The expected text drops the blank line before the test connection and adds a queuetrigger
    // line plus two connection strings built from the source, catalog, user and password options.
    assertEquals("<configuration>\n<connection name=\"prod\">\n" + CLIENT_7 + "</connection>\n<connection name=\"test\">\n"
      + "<system user=\"42/bob/it\" password=\"secret\" client=\"42\">\n"
      + "<queuetrigger agent=\"AGENTNAME\" login=\"UC4_RL.LOGIN.ALL\" />\n<connectionStrings>\n"
      + "<add name=\"MainDatabase\" connectionString=\"Data Source=db1;Initial Catalog=Main;User ID=mu;Password=mp\" />\n"
      + "<add name=\"ReportDatabase\" connectionString=\"Data Source=db2;Initial Catalog=Report;User ID=ru;Password=rp\" />\n"
      + "</connectionStrings>\n</system>\n</connection>\n</configuration>\n", Files.readString(file));
  }

  @Test
  public void addOfAClientAlreadyThereLeavesTheFileUntouched() throws Exception {
    Path file = config("<configuration>\n\n<connection name=\"test\">\n" + CLIENT_7 + "</connection>\n</configuration>");
    byte[] before = Files.readAllBytes(file);
    // A client number already present still exits with 0.
    assertEquals("0", add(file, "7")[0]);
    assertArrayEquals(before, Files.readAllBytes(file));
  }

  @Test
  public void removeDropsOnlyThatClientsBlock() throws Exception {
    Path file = config("<configuration>\n<connection name=\"prod\">\n" + CLIENT_7 + CLIENT_8 + "</connection>\n<connection name=\"test\">\n</connection>\n</configuration>\n");
    // The options come in a different order than in add, so they are matched by name rather than
    // position.
    assertEquals("0", run("-operation", "remove", "-clientNumber", "7", "-configFile", file.toString())[0]);
    // Client 8 and the empty test connection stay exactly as written.
    assertEquals("<configuration>\n<connection name=\"prod\">\n" + CLIENT_8 + "</connection>\n<connection name=\"test\">\n</connection>\n</configuration>\n",
      Files.readString(file));
  }

  @Test
  public void unknownArgumentIsRefused() throws Exception {
    // clientName is not an accepted option, so a nonzero exit and a message naming it without its
    // dash are expected.
    String[] result = run("-operation", "add", "-clientName", "x");
    assertNotEquals("0", result[0]);
    assertTrue(result[1].contains("Argument clientName is invalid"), result[1]);
  }
}
