/*
 * Time-limited demo product whose expiry is kept in a signature file in the user directory. The
 * constructor first sets a five-minute grace expiry. If the file exists, it reads three
 * length-prefixed blocks (a signature, an eight-byte expiry time and an X.509-encoded DSA public
 * key) and verifies the signature over the time bytes. It then either adopts the stored time or,
 * for a sentinel value, starts a thirty-day period and rewrites the file. Whatever the outcome,
 * the finally block builds the splash info lines from the resulting expiry.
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

class LicensedProduct extends ProductInfo {

   static MessageBundle log = new MessageBundle('e', new StringBuffer().append(ProductLoader.resourcePackage).append("GpioConfigManager").toString());

   private static final long minuteMillis = 1000 * 60;

   private static final long hourMillis = 60 * minuteMillis;

   private static final long dayMillis = 24 * hourMillis;

   /**
    * 30 * 86,400,000 gives 2,592,000,000 ms; the long factors keep this beyond int range without
    * overflow.
    */
   private static long demoPeriodMillis = 30 * dayMillis;

   private static String signatureFile = new StringBuffer().append(GpioManager.userDir).append(GpioManager.seperator)
         .append("gpiomgr.sig").toString();

   public LicensedProduct() {
      super();

      productName = log.getString("product");

      version     = "Demo Version";
      releaseDate = "May 15, 2003";
      partNumber  = "xxxxxx";

      //set an expire time to get user info before starting up
      expiryTime = System.currentTimeMillis() + ( 5 * minuteMillis );

      DataInputStream sigin = null;
      DataOutputStream sigout = null;
      try {
         File sigFile = new File(signatureFile);
         // Without the file, expiryTime keeps the five-minute value and no file is created.
         if (sigFile.exists()) {
            sigin = new DataInputStream(new FileInputStream(sigFile));
            // Each block is an int length, as written by writeInt, followed by that many bytes;
            // the writer below uses the same layout and order.
            int sigLen = sigin.readInt();
            byte remoteSigBytes[] = new byte[sigLen];

            sigin.read(remoteSigBytes); //signature bytes
            sigLen = sigin.readInt();
            byte timeBytes[] = new byte[sigLen];

            sigin.read(timeBytes); //time bytes as longs
            sigLen = sigin.readInt();
            byte[] keybytes = new byte[sigLen];

            sigin.read(keybytes);
            sigin.close();
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keybytes);
            KeyFactory keyFact = KeyFactory.getInstance("DSA", "SUN");
            PublicKey pk = keyFact.generatePublic(x509KeySpec);

            //get signed message from file       
            Signature sig = Signature.getInstance("SHA1withDSA", "SUN");
            sig.initVerify(pk);
            sig.update(timeBytes);

            // If verification fails, nothing changes and the five-minute expiry stands.
            if (sig.verify(remoteSigBytes)) {
               DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(timeBytes));
               // readLong takes the first eight bytes as a big-endian long, matching writeLong in
               // the rewrite branch.
               long time = dataStream.readLong();
               if (time == 121959) { //default file 
                  // For a start at time T, the new expiry is T + 2,592,000,000 ms, and later
                  // starts read that stored value back through the else branch.
                  expiryTime = System.currentTimeMillis() + demoPeriodMillis;

                  // A fresh 1024-bit DSA key pair is made for each rewrite; only the public key is
                  // stored, so the private key is not kept after signing.
                  KeyPairGenerator keyGen = KeyPairGenerator.getInstance("DSA", "SUN");
                  SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");

                  keyGen.initialize(1024, random);

                  KeyPair pair = keyGen.generateKeyPair();
                  PrivateKey priv = pair.getPrivate();
                  PublicKey pub = pair.getPublic();

                  /*
                   * Create a Signature object and initialize it with the private
                   * key
                   */
                  sig = Signature.getInstance("SHA1withDSA", "SUN");
                  sig.initSign(priv);

                  //sign time bytes
                  ByteArrayOutputStream timeStream = new ByteArrayOutputStream();
                  DataOutputStream dStream = new DataOutputStream(timeStream);
                  dStream.writeLong(expiryTime);
                  timeBytes = timeStream.toByteArray();

                  sig.update(timeBytes);

                  /*
                   * Now that all the data to be signed has been read in, generate a
                   * signature for it
                   */
                  remoteSigBytes = sig.sign();
                  keybytes = pub.getEncoded();

                  //save off signature to a file
                  sigout = new DataOutputStream(new FileOutputStream(sigFile));
                  sigout.writeInt(remoteSigBytes.length);
                  sigout.write(remoteSigBytes);
                  sigout.writeInt(timeBytes.length);
                  sigout.write(timeBytes);
                  sigout.writeInt(keybytes.length);
                  sigout.write(keybytes);
                  sigout.close();
               }
               else {
                  // A verified, non-sentinel time is used as it stands, even if it has already
                  // passed; the expiry task then acts on it.
                  expiryTime = time;
               }
            }
         }
      }
      catch (Exception e) {
         // Failures such as a truncated file, a bad key encoding or a missing provider are only
         // printed, and expiryTime keeps its last value.
         System.out.println("DEMO_GPIOManager.constructor() - " + e.getMessage());
      }
      finally {
         // This runs on every path out of the try, so the info lines show whichever expiryTime was
         // reached, formatted with the inherited dateFormat.
         infoLines[0] = productName;
         infoLines[1] = new StringBuffer().append(version).append(" ").append(releaseDate).append(" , P/N ").append(
               partNumber).toString();
         infoLines[2] = "Time limited version, expire date ";
         infoLines[2] += dateFormat.format(new Date(expiryTime)) + ".";
         imagePath = "/com/dalvivik/pma/images/gpiomgr_splash.jpg";
         iconPath = "/com/dalvivik/pma/images/gpioicon.gif";
      }
   }
}
