/*
 * Shows modal license reminders, one for trial users and one for renewal, each built from an HTML
 * welcome text, an expiry notice and a splash image. Both methods skip the prompt entirely when
 * the "debug" system property is set.
 */
package eltabex.gui;

import java.net.URL;

import javax.swing.JFrame;

import eltabex.EltaBex;
import eltabex.EltaBexLM;

public class PyroLicensePrompts
{
   public static void showTrialReminder(JFrame mainFrame, EltaBexLM licenseManager, int licenseDays, int daysElapsed)
   {
      // Any value of the property, even an empty one, suppresses the prompt.
      if (System.getProperty("debug") != null) 
         return;

      URL imageURL = EltaBex.class.getResource("/eltabex/icons/PyroSplash2.jpg");

      String welcome = "<html>Thank you for evaluating EltaBex.";
      welcome += "<br><br>";
      welcome += "If you have already purchased Eltabex, please enter your site";
      welcome += "<br>";
      welcome += "code using the <b>Register</b> button below.</html>";

      String warning = "<html><b>NOTICE:</b>&nbsp;&nbsp;EltaBex will stop functioning ";
      warning += "when your license expires.</html>";

      // Days remaining are licenseDays - daysElapsed; for example 30 and 12 pass 18, and a value
      // above licenseDays gives a negative count.
      LicensePrompt prompt = new LicensePrompt(mainFrame, licenseManager, licenseDays - daysElapsed, licenseDays, "Welcome", welcome, warning, "www.product-site.example", imageURL);

      prompt.doModal();
   }

   /**
    * Same flow as showTrialReminder, differing only in the welcome text.
    */
   public static void showRenewReminder(JFrame mainFrame, EltaBexLM licenseManager, int licenseDays, int daysElapsed)
   {
      if (System.getProperty("debug") != null) 
         return;

	   URL imageURL = EltaBex.class.getResource("/eltabex/icons/PyroSplash2.jpg");
	   
	   String welcome = "<html>Thank you for using EltaBex.";
	   welcome += "<br><br>";
	   welcome += "To renew your EltaBex license, click the <b>Register</b> button below.";
       welcome += "</html>";

      String warning = "<html><b>NOTICE:</b>&nbsp;&nbsp;EltaBex will stop functioning ";
      warning += "when your license expires.</html>";
 
	   LicensePrompt prompt = new LicensePrompt(mainFrame, licenseManager, licenseDays - daysElapsed, licenseDays, "Welcome", welcome, warning, "www.product-site.example", imageURL);

	   prompt.doModal();
   }

}
