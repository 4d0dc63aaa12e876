/*
 * Describes the demo edition and works out when it expires. It starts with an expiry five minutes
 * from now. If a signature file exists in the user directory, it reads three length-prefixed
 * blocks from it (a DSA signature, an 8-byte expiry timestamp and an X.509-encoded public key) and
 * checks the signature over the timestamp with that key. A valid file either supplies the stored
 * expiry or, for one sentinel value, starts a 30-day trial and rewrites the file under a fresh key
 * pair. Any failure is printed and leaves the earlier expiry, and the display lines and image
 * paths are set in every case.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.util.MessageBundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

class DemoProduct extends ProductBase {

   // class references
   static MessageBundle productLookup = new MessageBundle('e', ProductStartup.resourcePackage + "GpioConfigManager");

   // private constants
   final static private long ONE_MINUTE_MS = 60000;    // number of millisecond in 1 minute
   final static private long ONE_HOUR_MS = 3600000;    // number of millisecond in 1 hour
   final static private long ONE_DAY_MS = 86400000;    // number of millisecond in 1 day

   // variables
   private static long TRIAL_PERIOD_MS = (30 * ONE_DAY_MS);

   /**
    * Path of the file that the constructor reads and may overwrite.
    */
   private static String signatureFilePath = GpioManager.userDir + GpioManager.seperator + "gpiomgr.sig";


   // constructor
   public DemoProduct() {

      this.productId = productLookup.getString("product");

      this.version = "Demo Version";
      this.releaseDate = "July 2003";
      partNumber = "xxxxxx";

      // set initial expiry
      this.expiryTime = System.currentTimeMillis() + (5 * ONE_MINUTE_MS);

      try {
         // instantiate a file object using hardcoded file path
         File fp = new File(signatureFilePath);

         // With no file nothing is verified and the five-minute default stands.
         if (fp.exists()) {
            DataInputStream dis = new DataInputStream(new FileInputStream(fp));

            int size;
            byte[] tmpbuf;

            // read signature
            size = dis.readInt();
            tmpbuf = new byte[size];
            dis.read(tmpbuf);
            byte[] signature = tmpbuf;

            // read expiry time
            size = dis.readInt();
            tmpbuf = new byte[size];
            dis.read(tmpbuf);
            byte[] expiryTimeBuffer = tmpbuf;

            // read public key
            size = dis.readInt();
            tmpbuf = new byte[size];
            dis.read(tmpbuf);
            byte[] publicKeyBuffer = tmpbuf;

            dis.close();

            // Needs the "SUN" provider; if it is absent getInstance throws and the default expiry
            // stays.
            KeyFactory kf = KeyFactory.getInstance("DSA", "SUN");

            // decode the public key
            X509EncodedKeySpec x509ks = new
                                        X509EncodedKeySpec(publicKeyBuffer);
            PublicKey publicKey = kf.generatePublic(x509ks);

            // initialize the verifying engine
            Signature sig = Signature.getInstance("SHA1withDSA", "SUN");
            // Verification uses the public key stored in the same file.
            sig.initVerify(publicKey);

            // verify the expiry time
            sig.update(expiryTimeBuffer);
            // A failed verification leaves the five-minute expiry and prints nothing.
            if (sig.verify(signature)) {

               ByteArrayInputStream bais = new ByteArrayInputStream(expiryTimeBuffer);
               DataInputStream timeStampStream = new DataInputStream(bais);
               // Reads the first 8 bytes as a big-endian long, matching the writeLong used in the
               // rewrite below; fewer than 8 bytes throws EOFException.
               long timeStamp = timeStampStream.readLong();
               // a stored value of 121959 starts a new trial period and rewrites the file
               if (timeStamp == 121959) {
                  this.expiryTime = System.currentTimeMillis() + TRIAL_PERIOD_MS;
                  // generate a new public private key pair
                  KeyPairGenerator keyGen;
                  // A new 1024-bit DSA key pair, seeded from a SHA1PRNG instance, is made on each
                  // rewrite.
                  keyGen = KeyPairGenerator.getInstance("DSA", "SUN");
                  SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
                  keyGen.initialize(1024, random);
                  KeyPair crazyTime = keyGen.generateKeyPair();
                  PrivateKey priv = crazyTime.getPrivate();
                  PublicKey pub = crazyTime.getPublic();

                  sig = Signature.getInstance("SHA1withDSA", "SUN");
                  sig.initSign(priv);

                  ByteArrayOutputStream baos = new ByteArrayOutputStream();
                  // The new expiry is signed in its 8-byte writeLong form, so a later run verifies
                  // these exact bytes and takes the else branch.
                  new DataOutputStream(baos).writeLong(this.expiryTime);

                  byte[] timeBuffer = baos.toByteArray();
                  sig.update(timeBuffer);
                  byte[] realSignature = sig.sign();

                  byte[] keyBuffer = pub.getEncoded();

                  // Overwrites the file in the same three-block layout, replacing the sentinel so
                  // the next start does not begin another 30-day period.
                  DataOutputStream out = new DataOutputStream(new FileOutputStream(fp));
                  out.writeInt(realSignature.length);
                  out.write(realSignature);
                  out.writeInt(timeBuffer.length);
                  out.write(timeBuffer);
                  out.writeInt(keyBuffer.length);
                  out.write(keyBuffer);
                  out.close();
               }
               else {
                  // Any other verified value becomes the expiry as is, even if it is already in
                  // the past.
                  this.expiryTime = timeStamp;
               }
            }
         }
      }
      catch (Exception e) {
         // Catches every failure in reading, verifying or rewriting. expiryTime then holds the
         // five-minute default, or the 30-day value if the failure came after that value was set.
         System.out.println("DEMO_GPIOManager.constructor() - " + e.getMessage());
      }
      finally {
         this.infoLines[0] = productId;
         // Gives, for example, "Demo Version July 2003 , P/N xxxxxx".
         this.infoLines[1] = version + " " + releaseDate + " , P/N " + partNumber;
         this.infoLines[2] = "Time limited version, expire date ";
         // Shows whichever expiry survived the steps above, formatted with the inherited
         // dateFormat.
         this.infoLines[2] += dateFormat.format(new Date(expiryTime)) + ".";

         this.splashPath = "/com/dalvivik/pma/images/gpiomgr_splash.jpg";
         this.iconPath = "/com/dalvivik/pma/images/gpioicon.gif";
      }
   }
}
