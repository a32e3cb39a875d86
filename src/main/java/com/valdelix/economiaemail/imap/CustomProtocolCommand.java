/*
 * Fetches one page of message headers from an IMAP folder with a single FETCH command, run by
 * IMAPFolder through the ProtocolCommand interface. Each new message becomes a saved Email record
 * with its sender Contact, and the batch is handed to a subclass. doCommand builds the sequence
 * range from messageCount and page and reads the untagged fetch responses. Entries are converted
 * and saved only when the tagged response is OK; all responses are then passed to the protocol's
 * handlers and result check. A volatile flag set by cancel from another thread stops the loops
 * early, and resume clears it before the command is reused.
 */
package com.valdelix.economiaemail.imap;

import android.content.Context;
import android.util.Log;

import com.valdelix.economiaemail.db.Account;
import com.valdelix.economiaemail.db.Contact;
import com.valdelix.economiaemail.db.Email;
import com.valdelix.economiaemail.db.InboxFolder;
import com.valdelix.economiaemail.enums.PersonalPriority;
import com.sun.mail.iap.Argument;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.iap.Response;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.BODY;
import com.sun.mail.imap.protocol.FLAGS;
import com.sun.mail.imap.protocol.FetchResponse;
import com.sun.mail.imap.protocol.IMAPProtocol;
import com.sun.mail.imap.protocol.INTERNALDATE;
import com.sun.mail.imap.protocol.UID;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Class to retrieve mail from server using one request.
 */
public abstract class CustomProtocolCommand implements IMAPFolder.ProtocolCommand {
  /**
   * Page sizes for the sequence range: 100 messages when initSync is true, 20 otherwise.
   */
  public static final int MAILS_PER_PAGE = 20;
  public static final int MAILS_PER_PAGE_INIT = 100;

  private final int messageCount;
  private final int page;
  private final boolean initSync;
  private final Account account;
  private final Context context;
  private final InboxFolder folder;
  /**
   * Volatile, so a cancel from another thread is seen by the fetch loops without locking.
   */
  private volatile boolean isCancelled = false;

  public CustomProtocolCommand(InboxFolder folder, int messageCount, int page, boolean initSync, Account account,
                               Context context) {
    this.folder = folder;
    this.messageCount = messageCount;
    this.page = page;
    this.initSync = initSync;
    this.account = account;
    this.context = context;
  }

  private Object getMessages(IMAPProtocol p) throws ProtocolException {
    Argument seq = new Argument();
    Argument args = new Argument();

    // Pages count back from the newest message, starting at page 1. With messageCount 250 and 20
    // per page, page 1 asks for 230:250 and page 2 for 210:230; neighbouring pages share one
    // boundary message, which the UID check below skips. The lower bound is clamped to 1, so
    // messageCount 50 during an initial sync gives 1:50.
    seq.writeAtom(Math.max(1, messageCount - page * (initSync ? MAILS_PER_PAGE_INIT : MAILS_PER_PAGE))
      + ":" + (messageCount - (page - 1) * (initSync ? MAILS_PER_PAGE_INIT : MAILS_PER_PAGE))
    );

    // PEEK fetches the headers without setting the server's Seen flag, and only these three header
    // fields are requested.
    args.writeAtom("BODY.PEEK[HEADER.FIELDS (Content-Type FROM SUBJECT)]");
    args.writeAtom("INTERNALDATE");
    args.writeAtom("FLAGS");
    args.writeAtom("UID");

    seq.writeArgument(args);

    Response[] r = p.command("FETCH", seq);
    // The last response is the tagged completion status; all earlier ones are untagged data.
    Response response = r[r.length - 1];

    if (response.isOK()) {
      Properties props = new Properties();
      props.setProperty("mail.store.protocol", "imap");
      // Lets header decoding tolerate malformed base64 instead of failing the message.
      props.setProperty("mail.mime.base64.ignoreerrors", "true");
      props.setProperty("mail.imap.partialfetch", "true");
      props.setProperty("mail.imaps.partialfetch", "true");

      final Session mailSession = Session.getInstance(props, null);
      ArrayList<Email> emails = new ArrayList<>();


      // Walks the untagged responses from last to first, the reverse of the order the server sent
      // them, and stops as soon as cancel is called.
      for (int i = r.length - 2; i >= 0 && !isCancelled; --i) {
        Response item = r[i];
        if (item instanceof FetchResponse) {
          FetchResponse fr = (FetchResponse) item;
          int count = fr.getItemCount();

          BODY body = null;
          INTERNALDATE internaldate = null;
          FLAGS fl = null;
          UID uid = null;

          for (int j = 0; j < count && !isCancelled; ++j) {
            if (fr.getItem(j) instanceof FLAGS) {
              fl = (FLAGS) fr.getItem(j);
            } else if (fr.getItem(j) instanceof BODY) {
              body = (BODY) fr.getItem(j);
            } else if (fr.getItem(j) instanceof INTERNALDATE) {
              internaldate = (INTERNALDATE) fr.getItem(j);
            } else if (fr.getItem(j) instanceof UID) {
              uid = (UID) fr.getItem(j);
            }
          }


          // Messages already stored for this folder and UID are skipped, so overlapping or
          // repeated fetches never save duplicates. A response cut short by cancel() or without a
          // UID (an unsolicited flag update) is not saved.
          if (!isCancelled && uid != null && Email.Companion.getEmail(folder.getId(), uid.uid) == null) {
            try {
              Email email = buildEmail(fl, body, internaldate, uid.uid, mailSession);
              email.save();

              emails.add(email);
            } catch (Throwable e) {
              sendError(e);
            }
          }
        }
      }

      // Called once per OK response even when cancelled or when nothing new was found, so the list
      // may be empty or partial.
      notifyEmail(emails);
    }

    // Handlers are notified before handleResult, which throws when the status is NO or BAD. A
    // failed command therefore still reaches the handlers and then surfaces as an exception from
    // doCommand.
    p.notifyResponseHandlers(r);
    p.handleResult(response);

    // Returns the number of untagged responses as a string, for example "21" for 21 fetch entries.
    return "" + (r.length - 1);
  }

  @Override
  public Object doCommand(IMAPProtocol p) throws ProtocolException {
    return getMessages(p);
  }

  public void cancel() {
    isCancelled = true;
  }

  public void resume() {
    isCancelled = false;
  }

  /**
   * Subject, sender and MIME type are set only when the header block parses. Otherwise the record
   * keeps just the date, account, folder and seen flag.
   */
  private Email buildEmail(FLAGS fl, BODY body, INTERNALDATE internaldate, long uid, Session mailSession) {
    Email email = new Email();

    if (internaldate != null) {
      email.setReceivedDate(internaldate.getDate().getTime());
    }

    if (body != null) {
      ByteArrayInputStream bis = body.getByteArrayInputStream();

      try {
        MimeMessage messageHeader = new MimeMessage(mailSession, bis);

        email.setHasAttachment(false);
        email.setSubject(messageHeader.getSubject());

        InternetAddress internetAddress;

        Address[] f = null;
        try {
          f = messageHeader.getFrom();
        } catch (Exception e) {
          Log.e("AddressFrom", e.toString());
        }

        if (f != null && f.length > 0) {
          Address address = messageHeader.getFrom()[0];

          if (address instanceof InternetAddress) {
            internetAddress = (InternetAddress) address;

            // Reuses a stored contact with the same address when one exists, so repeated senders
            // update one record.
            Contact contact = Contact.Companion.getContact(internetAddress.getAddress());

            if (contact == null) {
              contact = new Contact();
            }

            contact.setPersonal(internetAddress.getPersonal(), PersonalPriority.MESSAGE_PERSONAL);

            contact.setEmailAddress(internetAddress.getAddress());
            contact.initSearchHelper();
            contact.saveWithInbox();

            email.setSender(contact);

          } else {

            // An address that is not an InternetAddress is stored by its string form and gets no
            // display name.
            Contact contact = Contact.Companion.getContact(address.toString());

            if (contact == null) {
              contact = new Contact();
            }

            contact.setEmailAddress(address.toString());
            contact.initSearchHelper();
            contact.saveWithInbox();

            email.setSender(contact);
          }
        }
        email.setMimeType(messageHeader.getContentType());

      } catch (MessagingException e) {
        e.printStackTrace();
      }
    }

    email.setAccount(account);
    email.setFolder(folder);

    // Tracks the highest UID seen in the folder and saves only when it rises: with maxUid 500, UID
    // 510 sets it to 510, while UID 490 leaves it unchanged.
    if (folder.getMaxUid() != null) {
      if (folder.getMaxUid() < uid) {
        folder.setMaxUid(uid);
        folder.save();
      }
    } else {
      folder.setMaxUid(uid);
      folder.save();
    }


    email.setSeen(fl != null && fl.contains(Flags.Flag.SEEN));
    return email;
  }

  /**
   * Receives each per-message failure, on the thread running the command.
   */
  protected abstract void sendError(Throwable e);

  /**
   * Receives the saved messages of one fetch, in the order they were processed.
   */
  protected abstract void notifyEmail(ArrayList<Email> emails);
}
