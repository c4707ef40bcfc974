/*
 * Runs HTTP exchanges with a game server through a static state machine that a thread drives by
 * calling run. Callers queue code/value pairs with addParam, addIntParam or addCommand, then call
 * scheduleSend (state 4) or scheduleImageLoad (state 5). run then POSTs the pairs as '#'-separated
 * text, or GETs an image, and closes the connection. processResponse checks an optional CRC-32
 * token and cuts the reply at a second command. parseResponse stores session ids, messages, image
 * paths and typed values for findValue. State 2 marks a finished reply and -1 an error with
 * lastError set; an IOException is retried up to four times.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public class NetworkTask implements Runnable {
   /**
    * 0 idle, 1 busy or holding leftover reply text, 2 done, 4 send pending, 5 image pending, -1
    * failed.
    */
   private static byte state = 0;
   private static long transactionStart = 0L;
   protected static int sessionId = 0;
   public static int clientId = 0;
   private static byte retryCount = 0;
   private static long checksum = 0L;
   public static boolean sessionExpired = false;
   /**
    * Outgoing queue of up to 100 code/value pairs; count is its fill level.
    */
   private static int[] codes;
   private static String[] values;
   /**
    * Reply values split by kind, each with its code in the matching types array; numericCount and
    * stringCount say how many are valid.
    */
   protected static int[] numbers;
   protected static int[] numberTypes;
   protected static int[] stringTypes;
   protected static String[] stringValues;
   private static int count;
   protected static int numericCount;
   protected static int stringCount;
   protected static String lastError;
   protected static String serverMessage;
   private static String imagePath;
   private static Image image;
   public static String serverCommand;
   private static String responseBody = "";
   private static HttpConnection connection = null;
   private static InputStream input = null;
   private static OutputStream output = null;
   private static String baseUrl = null;
   private static String imageBaseUrl = null;
   public static boolean connecting = false;

   public NetworkTask() {
      // The arrays are static, so a NetworkTask must be constructed before any queue or reply
      // method is used, and each new instance replaces them.
      values = new String[100];
      codes = new int[100];
      numbers = new int[100];
      stringValues = new String[100];
      numberTypes = new int[100];
      stringTypes = new int[100];
   }

   public void run() {
      try {
            try {
               // Sets state 1 before the exchange so that scheduleSend refuses to queue another
               // send while this one runs.
               switch(state) {
               case 1:
                  // In state 1 a non-empty body is text that processResponse kept after a second
                  // command token, and it is handled here.
                  if (responseBody != "") {
                     processResponse();
                  }
               default:
                  break;
               case 4:
                  state = 1;
                  performTransaction((byte)1);
                  break;
               case 5:
                  state = 1;
                  performTransaction((byte)2);
               }
            } catch (IOException e) {
               Logger.log(e.getMessage());
               // Consecutive failures are counted; a success resets the count, so the fifth
               // failure in a row ends in error text 83 instead of another retry.
               ++retryCount;
               if (retryCount < 5) {
                  closeConnection(-1);
                  // Reschedules the same kind of exchange: an image load when the last command was
                  // "9", otherwise a send.
                  if (serverCommand != null && serverCommand.equals("9")) {
                     state = 5;
                  } else {
                     state = 4;
                  }
               } else {
                  retryCount = 0;
                  setError(LiveScreen.texts[83]);
               }
            }
      } catch (Exception e) {
         setError(e.getMessage());
         Logger.log("ERROR: There was an uncatched exception in the client!");
         e.printStackTrace();
         Logger.log("" + e.toString());
      }
   }

   private static void loadImage() throws IOException {
      ByteArrayOutputStream imageReader = new ByteArrayOutputStream();

      int ch;
      // A status other than 200 throws, which run treats as a retryable failure.
      if ((ch = connection.getResponseCode()) != 200) {
         throw new IOException("HTTP response code: " + ch);
      } else {
         input = connection.openInputStream();
         connection.getType();
         connection.getLength();

         while((ch = input.read()) != -1) {
            imageReader.write(ch);
         }

         byte[] imageData = imageReader.toByteArray();

         try {
            // Decoding failure leaves image null, so getImage returns null after a bad download.
            image = Image.createImage(imageData, 0, imageData.length);
         } catch (IllegalArgumentException e) {
            image = null;
            imagePath = null;
            Logger.log("- Warning! Image downloaded is not a valid PNG...");
         }

         // An earlier error keeps state -1; otherwise the exchange is marked done and the path is
         // consumed.
         if (state != -1) {
            state = 2;
            imagePath = null;
         }

      }
   }

   private static void readBody() throws IOException {
      responseBody = "";
      input = connection.openInputStream();
      connection.getType();

      int ch;
      while((ch = input.read()) != -1) {
         // Each byte becomes one char, so the body is read as single-byte text with no charset
         // decoding.
         responseBody = responseBody + (char)ch;
      }

      Logger.log(responseBody);
      // Clears the previous reply's results so that stale values do not survive into this reply's
      // parse.
      serverCommand = "";
      serverMessage = null;
      lastError = null;
      sessionExpired = false;
      processResponse();
      if (state != -1 && responseBody.equals("")) {
         state = 2;
      }

   }

   private static void performTransaction(byte op) throws IOException {
      try {
         String cmd;
         StringBuffer toSend;
         switch(op) {
         case 1:
            transactionStart = System.currentTimeMillis();
            connecting = true;
            // Mode 3 is READ_WRITE with timeout notices enabled; connecting stays true only while
            // the open call blocks.
            connection = (HttpConnection)Connector.open(baseUrl, 3, true);
            connecting = false;
            toSend = new StringBuffer("");
            // Fixed prefix, then '#'-separated code/value pairs: sessionId 7, clientId 0 and one
            // queued pair (9, "5") give the prefix plus "#12#en#2#7#9#5".
            toSend.append("XXXXXXXXXXXXX");
            if (sessionId != 0) {
               toSend.append("#");
               toSend.append(12);
               toSend.append("#");
               toSend.append("en");
            }

            if (sessionId != 0) {
               toSend.append("#");
               toSend.append(2);
               toSend.append("#");
               toSend.append(sessionId);
            }

            if (clientId != 0) {
               toSend.append("#");
               toSend.append(3);
               toSend.append("#");
               toSend.append(clientId);
            }

            for(int i = 0; i < count; ++i) {
               toSend.append("#");
               toSend.append(codes[i]);
               toSend.append("#");
               toSend.append(values[i]);
            }

            Logger.log("Sending: " + toSend + " resto " + responseBody + " url " + baseUrl);
            cmd = toSend.toString();
            if (cmd == "") {
               setError(LiveScreen.texts[84]);
               break;
            }

            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            output = connection.openOutputStream();
            // Encoded with the platform default charset.
            byte[] data = cmd.getBytes();

            for(int j = 0; j < data.length; ++j) {
               output.write(data[j]);
            }

            output.flush();
            readBody();
            // The queue is cleared only after a reply has been read, so an IOException keeps the
            // pairs and a retry sends them again.
            count = 0;
            break;
         case 2:
            image = null;
            transactionStart = System.currentTimeMillis();
            connecting = true;
            connection = (HttpConnection)Connector.open(imageBaseUrl + imagePath, 3, true);
            connecting = false;
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            loadImage();
         }

         retryCount = 0;
      } catch (IllegalArgumentException e) {
         setError(LiveScreen.texts[81]);
      } catch (ClassCastException e) {
         setError(LiveScreen.texts[81]);
      } catch (SecurityException e) {
         // A denied permission only sets a message; state is left as it was, not set to -1.
         serverMessage = LiveScreen.texts[82];
      } catch (ConnectionNotFoundException e) {
         setError(LiveScreen.texts[83]);
      } finally {
         closeConnection(-1);
         // Turns the start time into elapsed milliseconds for the log.
         transactionStart = System.currentTimeMillis() - transactionStart;
         Logger.log("Transaction time: " + transactionStart + "ms.");
      }

   }

   /**
    * Returns true when any parsed value, string or numeric, carries code 5; the argument is not
    * consulted.
    */
   public static boolean hasFlag(int flag) {
      boolean check = false;

      int i;
      for(i = 0; i < stringCount && !check; ++i) {
         if (stringTypes[i] == 5) {
            check = true;
         }
      }

      for(i = 0; i < numericCount && !check; ++i) {
         if (numberTypes[i] == 5) {
            check = true;
         }
      }

      return check;
   }

   /**
    * Searches string values first, then numeric ones converted to text; the first match wins, and
    * null means no value has that code.
    */
   public static String findValue(int id) {
      String result = null;

      int i;
      for(i = 0; i < stringCount && result == null; ++i) {
         if (stringTypes[i] == id) {
            result = stringValues[i];
         }
      }

      for(i = 0; i < numericCount && result == null; ++i) {
         if (numberTypes[i] == id) {
            result = "" + numbers[i];
         }
      }

      return result;
   }

   public static Image getImage() {
      return image;
   }

   public static boolean addIntParam(int type, int value) {
      return addParam(type, "" + value);
   }

   /**
    * Returns false without queuing once 100 pairs are waiting.
    */
   public static boolean addParam(int type, String value) {
      boolean result = false;
      if (count < 100) {
         codes[count] = type;
         values[count] = value;
         ++count;
         result = true;
      }

      return result;
   }

   /**
    * Queues a command as a pair with code 9.
    */
   public static boolean addCommand(int code) {
      boolean result = false;
      if (count < 100) {
         codes[count] = 9;
         values[count] = String.valueOf(code);
         ++count;
         result = true;
      }

      return result;
   }

   public static boolean scheduleSend() {
      boolean result = false;
      // Refused while a transaction is running in state 1.
      if (state != 1) {
         state = 4;
         result = true;
      }

      return result;
   }

   public static boolean scheduleImageLoad() {
      state = 5;
      return true;
   }

   /**
    * Any close failure sets error texts 85 and then 83, but state ends at 0 here either way.
    */
   public static void reset() {
      closeConnection(85);
      state = 0;
   }

   private static void closeConnection(int msgCode) {
      // Closes in order input, connection, output; an exception skips the remaining closes and
      // leaves those fields set.
      try {
         if (input != null) {
            input.close();
            input = null;
         }

         if (connection != null) {
            connection.close();
            connection = null;
         }

         if (output != null) {
            output.close();
            output = null;
         }
      } catch (IOException e) {
         if (msgCode >= 0) {
            setError(LiveScreen.texts[msgCode]);
         }

         setError(LiveScreen.texts[83]);
         Logger.log("-WARNING!! IOEXCEPTION closing HTTP Connection: \n" + e.getMessage());
      }

   }

   public static boolean isIdentified() {
      return sessionId != 0 && clientId != 0;
   }

   public static void setBaseUrl(String url) {
      baseUrl = url;
   }

   public static void setImageBaseUrl(String imgUrl) {
      imageBaseUrl = imgUrl;
   }

   public static byte getState() {
      return state;
   }

   public static boolean hasImagePath() {
      // "EMPTY" from the server counts as no image.
      return imagePath != null && !imagePath.equals("EMPTY");
   }

   public static boolean hasServerMessage() {
      return serverMessage != null;
   }

   public static void setState(byte newState) {
      state = newState;
   }

   private static void setError(String error) {
      // Clears the parsed counts and the body, so callers see no partial reply after a failure.
      state = -1;
      numericCount = stringCount = 0;
      lastError = error;
      responseBody = "";
      Logger.log(lastError);
   }

   /**
    * Reads alternating code and value tokens, each preceded by '#': "#2#15#40#abc" sets sessionId
    * 15 and stores "abc" as a string value with code 40. Text not starting with '#' or an empty
    * token sets error text 84.
    */
   private static void parseResponse(String response) {
      boolean isValue = true;
      boolean error = false;
      stringCount = 0;
      numericCount = 0;
      checksum = 0L;
      imagePath = null;
      int i = 0;
      int type = 0;

      try {
         while(i < response.length() && !error) {
            if (response.charAt(i) != '#') {
               setError(LiveScreen.texts[84]);
               error = true;
            } else {
               String value = "";
               ++i;

               while(i < response.length() && response.charAt(i) != '#') {
                  value = value + response.charAt(i);
                  ++i;
               }

               if (value.length() <= 0) {
                  setError(LiveScreen.texts[84]);
                  error = true;
               } else if (isValue) {
                  type = Integer.parseInt(value);
                  isValue = !isValue;
               } else {
                  char firstChar = value.charAt(0);
                  if (type == 2) {
                     sessionId = Integer.parseInt(value);
                  } else if (type == 3) {
                     clientId = Integer.parseInt(value);
                  } else if (type == 0) {
                     if (value.equals("1")) {
                        sessionExpired = true;
                        lastError = LiveScreen.texts[23].toUpperCase() + ": " + LiveScreen.texts[93];
                        responseBody = "";
                     } else if (value.equals("2")) {
                        setError(LiveScreen.texts[94]);
                     } else if (!value.equals("404")) {
                        setError(value);
                     }
                  } else if (type == 6) {
                     imagePath = value;
                  } else if (type == 1) {
                     serverMessage = value;
                  } else if (firstChar >= '0' && firstChar <= '9' || firstChar == '-') {
                     try {
                        numbers[numericCount] = Integer.parseInt(value);
                        numberTypes[numericCount] = type;
                        ++numericCount;
                     } catch (NumberFormatException e) {
                        numbers[numericCount] = 0;
                        stringValues[stringCount] = value;
                        stringTypes[stringCount] = type;
                        ++stringCount;
                     }
                  } else {
                     stringValues[stringCount] = value;
                     stringTypes[stringCount] = type;
                     ++stringCount;
                  }

                  isValue = !isValue;
                  // Stops the scan as soon as a value has put the task into error state.
                  if (state == -1) {
                     error = true;
                  }
               }
            }
         }
      } catch (NumberFormatException e) {
         setError(LiveScreen.texts[84]);
      }

   }

   /**
    * Scans the body for code/value tokens, using code 7 to verify the text after it and code 9 to
    * pick up the server command. If a second code 9 appears, the scan stops there: the part read
    * so far goes to parseResponse and the rest is kept. A body without a command throws
    * IOException, which run retries.
    */
   private static void processResponse() throws IOException {
      int i = 0;
      int type = 0;
      String value = "";
      serverCommand = "";
      boolean isValue = true;
      boolean error = false;

      try {
         while(i < responseBody.length() && !error) {
            if (responseBody.charAt(i) != '#') {
               setError(LiveScreen.texts[84]);
               error = true;
            } else {
               value = "";
               ++i;

               while(i < responseBody.length() && responseBody.charAt(i) != '#') {
                  value = value + responseBody.charAt(i);
                  ++i;
               }

               if (value.length() <= 0) {
                  setError(LiveScreen.texts[84]);
                  error = true;
               } else if (isValue) {
                  type = Integer.parseInt(value);
                  isValue = !isValue;
               } else {
                  isValue = !isValue;
                  if (type == 7) {
                     // the value is a CRC-32 of everything that follows it
                     checksum = Long.parseLong(value);
                     String checkedPart = responseBody.substring(i, responseBody.length());
                     byte[] bytes = checkedPart.getBytes();
                     int count = 0;
                     int len = bytes.length;
                     // Builds the 256-entry lookup table for the reflected CRC-32 polynomial.
                     int[] crcTable = new int[256];

                     int c;
                     for(int n = 0; n < 256; crcTable[n++] = c) {
                        c = n;
                        int k = 8;

                        while(true) {
                           --k;
                           if (k < 0) {
                              break;
                           }

                           if ((c & 1) != 0) {
                              c = 0xEDB88320 ^ c >>> 1;
                           } else {
                              c >>>= 1;
                           }
                        }
                     }

                     // Starts from all ones, folds each byte through the table and inverts at the
                     // end; masking with 4294967295 turns the signed int into the unsigned value
                     // the token carries.
                     c = -1;

                     while(true) {
                        --len;
                        if (len < 0) {
                           c = ~c;
                           long expectedChecksum = 4294967295L & c;
                           if (checksum != expectedChecksum) {
                              responseBody = "";
                              // A mismatch clears the body and throws, so run counts it as a
                              // failed attempt.
                              throw new IOException(LiveScreen.texts[86]);
                           }

                           // Drops the checksum and everything before it, and restarts the scan at
                           // index 0 of the shorter body.
                           responseBody = responseBody.substring(i);
                           i = 0;
                           break;
                        }

                        c = crcTable[(c ^ bytes[count++]) & 255] ^ c >>> 8;
                     }
                  } else if (type == 9 && serverCommand == "") {
                     serverCommand = value;
                  } else if (type == 9 && serverCommand != "") {
                     // A second command ends the scan, with i just past that command's value and
                     // value holding it.
                     break;
                  }
               }
            }
         }

         if (!error) {
            if (!serverCommand.equals("")) {
               parseResponse(responseBody.substring(0, i));
               if (state != -1) {
                  // When the scan's last code was 9, the body is rebuilt from that command token
                  // plus the unread text; otherwise nothing is kept.
                  if (type == 9) {
                     responseBody = "#9#" + value + responseBody.substring(i, responseBody.length());
                  } else {
                     responseBody = "";
                  }

                  state = 2;
                  return;
               }

               return;
            }

            throw new IOException("Request empty");
         }

         // Reached only after a format error, when state is already -1.
         responseBody = "";
      } catch (NumberFormatException e) {
         setError(LiveScreen.texts[84]);
      } catch (StringIndexOutOfBoundsException e) {
         setError(LiveScreen.texts[84]);
      }

   }
}
