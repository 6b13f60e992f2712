/*
 * Adds or removes one client's system block in a text config file, working line by line with
 * substring checks rather than an XML parser. main loads the command-line pairs into the static
 * fields, then reads the file's non-empty lines. For add, it exits early if a line already
 * mentions both "system" and the client number. Otherwise it copies the lines, inserting the
 * filled-in template after the named connection line for add, or dropping the matched system block
 * for any other operation, and then rewrites the file in place.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class customer_config
{
  /**
   * These fields are set only by getArgumentValues; any that is not passed stays null, and
   * String.format then writes "null" into the template.
   */
  private static String clientUser;
  private static String clientPassword;
  private static String clientDepartment;
  private static String clientNumber;
  private static String mainDatabaseSource;
  private static String mainDatabaseCatalog;
  private static String mainDatabaseUserid;
  private static String mainDatabasePassword;
  private static String reportDatabaseSource;
  private static String reportDatabaseCatalog;
  private static String reportDatabaseUserid;
  private static String reportDatabasePassword;
  private static String operation;
  private static String connectionName;
  private static String configFile;
  /**
   * Template lines in output order: entries 0, 3 and 4 are format strings filled in by main, and
   * the rest are copied as they stand. Entry 0 takes five values: client number, user, department,
   * password, then client number again.
   */
  public static String[] data = { "<system user=\"%s/%s/%s\" password=\"%s\" client=\"%s\">", "<queuetrigger agent=\"AGENTNAME\" login=\"UC4_RL.LOGIN.ALL\" />", "<connectionStrings>", "<add name=\"MainDatabase\" connectionString=\"Data Source=%s;Initial Catalog=%s;User ID=%s;Password=%s\" />", "<add name=\"ReportDatabase\" connectionString=\"Data Source=%s;Initial Catalog=%s;User ID=%s;Password=%s\" />", "</connectionStrings>", "</system>" };

  public static void main(String[] args)
    throws Exception
  {
    getArgumentValues(args);

    // Any other operation value, including a missing one (null), takes the remove path; case is
    // ignored.
    boolean addOperation = "add".equalsIgnoreCase(operation);
    List<String> lines = new ArrayList<>();
    BufferedReader r = new BufferedReader(new FileReader(configFile));
    boolean doesEntryExist = false;
    // Blank lines are left out of the output, but every line is still checked for an existing
    // entry.
    for (String line = r.readLine(); line != null; line = r.readLine()) {
      if (line.length() != 0) {
        lines.add(line);
      }
      // Example: with clientNumber 100, a line containing client="100" and the word system counts
      // as an existing entry; both are plain substring matches anywhere on the line.
      if ((line.indexOf("client=\"" + clientNumber + "\"") != -1) && (line.indexOf("system") != -1)) {
        doesEntryExist = true;
      }
    }
    r.close();
    // Exiting before the write leaves the file untouched, so repeating an add does nothing.
    if ((doesEntryExist) && (addOperation)) {
      System.exit(0);
    }

    boolean foundEntry = false;
    List<String> newLines = new ArrayList<>();

    for (int i = 0; i < lines.size(); i++) {
      newLines.add(lines.get(i));

      // The template is inserted right after every line that opens a connection with this name; if
      // no line matches, the file is rewritten with only its blank lines removed.
      if ((lines.get(i).indexOf("<connection name=\"" + connectionName + "\"") != -1) && 
        (addOperation)) {
        for (int u = 0; u < data.length; u++) {
          if (u == 0) {
            newLines.add(String.format(data[u], clientNumber, clientUser, clientDepartment, clientPassword, clientNumber));
          }
          else if (u == 3) {
            newLines.add(String.format(data[u], mainDatabaseSource, mainDatabaseCatalog, mainDatabaseUserid, mainDatabasePassword));
          }
          else if (u == 4) {
            newLines.add(String.format(data[u], reportDatabaseSource, reportDatabaseCatalog, reportDatabaseUserid, reportDatabasePassword));
          }
          else
            newLines.add(data[u]);
        }
      }
      else if ((!addOperation) && (lines.get(i).indexOf("client=\"" + clientNumber + "\"") != -1) && (lines.get(i).indexOf("system") != -1))
      {
        // This is set only on the remove path; the block below then pops the line that was just
        // copied.
        foundEntry = true;
      }

      // drop the lines of the matched system entry up to its closing tag
      if (foundEntry) {
        // Each line is copied before this check, so removing the last element discards the current
        // line. This repeats on each pass until the popped line holds </system>, which is dropped
        // as well.
        String retLine = newLines.remove(newLines.size() - 1);
        if (retLine.indexOf("</system>") != -1) {
          foundEntry = false;
        }
      }
    }

    // PrintStream truncates the file before writing, so from here the content exists only in
    // newLines.
    PrintStream w = new PrintStream(configFile);
    for (int i = 0; i < newLines.size(); i++) {
      w.println(newLines.get(i));
    }
    w.close();
  }

  private static void getArgumentValues(String[] args) {
    // Arguments come as name/value pairs, such as -clientNumber 100, and the first character of
    // each name is stripped whatever it is. A trailing valid name with no value throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < args.length; i += 2) {
      args[i] = args[i].substring(1);

      if (args[i].equalsIgnoreCase("clientUser"))
        clientUser = args[(i + 1)];
      else if (args[i].equalsIgnoreCase("clientDepartment"))
        clientDepartment = args[(i + 1)];
      else if (args[i].equalsIgnoreCase("clientNumber"))
        clientNumber = args[(i + 1)];
      else if (args[i].equalsIgnoreCase("mainDatabaseSource"))
        mainDatabaseSource = args[(i + 1)];
      else if (args[i].equalsIgnoreCase("mainDatabaseCatalog"))
        mainDatabaseCatalog = args[(i + 1)];
      else if (args[i].equalsIgnoreCase("mainDatabaseUserid"))
        mainDatabaseUserid = args[(i + 1)];
      else if (args[i].equalsIgnoreCase("mainDatabasePassword"))
        mainDatabasePassword = args[(i + 1)];
      else if (args[i].equalsIgnoreCase("reportDatabaseSource"))
        reportDatabaseSource = args[(i + 1)];
      else if (args[i].equalsIgnoreCase("reportDatabaseCatalog"))
        reportDatabaseCatalog = args[(i + 1)];
      else if (args[i].equalsIgnoreCase("reportDatabaseUserid"))
        reportDatabaseUserid = args[(i + 1)];
      else if (args[i].equalsIgnoreCase("reportDatabasePassword"))
        reportDatabasePassword = args[(i + 1)];
      else if (args[i].equalsIgnoreCase("clientPassword"))
        clientPassword = args[(i + 1)];
      else if (args[i].equalsIgnoreCase("operation"))
        operation = args[(i + 1)];
      else if (args[i].equalsIgnoreCase("connectionName"))
        connectionName = args[(i + 1)];
      else if (args[i].equalsIgnoreCase("configFile"))
        configFile = args[(i + 1)];
      else
        throw new RuntimeException("Argument " + args[i] + " is invalid, does not exist in argument list.");
    }
  }
}
