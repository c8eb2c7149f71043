package app.db.conversation;

import android.database.Cursor;

import chat.message.model.Contact;
import d.a.a.a.l0.g.i.JidConverter;
import d.a.a.a.l0.g.i.JsonArrayConverter;
import d.a.a.a.l0.g.i.JsonObjectConverter;
import d.a.a.a.l0.g.i.StateConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.processing.Generated;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * ContactDao on the contacts table (rows keyed by account_id and jid).
 */
@Generated("androidx.room.RoomProcessor")
public final class ContactDao_Impl extends ContactDao {
  public final m.w.h __db;

  public final m.w.c<Contact> __insertionAdapterOfContact;

  public final m.w.b<Contact> __updateAdapterOfContact;

  public final JidConverter __jidConverter = new JidConverter();

  public final StateConverter __statusConverter = new StateConverter();

  public final JsonObjectConverter __jSONObjectConverter = new JsonObjectConverter();

  public final JsonArrayConverter __jSONArrayConverter = new JsonArrayConverter();

  public ContactDao_Impl(m.w.h __db) {
    this.__db = __db;
    this.__insertionAdapterOfContact = new m.w.c<Contact>(__db) {
      @Override
      public String c() {
        return "INSERT OR REPLACE INTO `contacts` (`account_id`,`name`,`jid`,`options`,`status`,`key`,`avatar`,`groups`,`is_favorite`,`is_anonymous_call`,`favorite_change_date`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(m.y.a.f stmt, Contact value) {
        bindContact(stmt, value);
      }
    };
    this.__updateAdapterOfContact = new m.w.b<Contact>(__db) {
      @Override
      public String c() {
        return "UPDATE OR ABORT `contacts` SET `account_id` = ?,`name` = ?,`jid` = ?,`options` = ?,`status` = ?,`key` = ?,`avatar` = ?,`groups` = ?,`is_favorite` = ?,`is_anonymous_call` = ?,`favorite_change_date` = ? WHERE `account_id` = ? AND `jid` = ?";
      }

      @Override
      public void a(m.y.a.f stmt, Contact value) {
        bindContact(stmt, value);
        stmt.a(12, value.accountId);
        stmt.a(13, __jidConverter.jidToString(value.jid));
      }
    };
  }

  private void bindContact(m.y.a.f stmt, Contact value) {
    stmt.a(1, value.accountId);
    if (value.serverName == null) {
      stmt.a(2);
    } else {
      stmt.a(2, value.serverName);
    }
    stmt.a(3, __jidConverter.jidToString(value.jid));
    stmt.a(4, value.subscription);
    stmt.a(5, __statusConverter.ordinalOfState(value.status));
    stmt.a(6, __jSONObjectConverter.jsonObjectToString(value.keys));
    if (value.avatarPath == null) {
      stmt.a(7);
    } else {
      stmt.a(7, value.avatarPath);
    }
    stmt.a(8, __jSONArrayConverter.jsonArrayToString(value.groupsJson));
    stmt.a(9, value.isFavorite ? 1L : 0L);
    stmt.a(10, value.isAnonymousCall ? 1L : 0L);
    stmt.a(11, value.favoriteChangeDate);
  }

  @Override
  public Completable saveContact(final Contact contact) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() {
        __db.c();
        try {
          __insertionAdapterOfContact.a(contact);
          __db.m();
          return null;
        } finally {
          __db.e();
        }
      }
    });
  }

  @Override
  public void insertContact(final Contact contact) {
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfContact.a(contact);
      __db.m();
    } finally {
      __db.e();
    }
  }

  @Override
  public void updateContact(final Contact contact) {
    __db.b();
    __db.c();
    try {
      __updateAdapterOfContact.a(contact);
      __db.m();
    } finally {
      __db.e();
    }
  }

  @Override
  public void setFavorites(final String accountId, final List<String> jids, final Date lastChange) {
    __db.c();
    try {
      super.setFavorites(accountId, jids, lastChange);
      __db.m();
    } finally {
      __db.e();
    }
  }

  @Override
  public List<Contact> getContacts(final String xmppAddress) {
    return queryContacts("SELECT * FROM contacts WHERE account_id=? ORDER BY name COLLATE NOCASE", xmppAddress);
  }

  @Override
  public Single<List<Contact>> getContactsByJids(final String xmppAddress, final List<String> jids) {
    final m.w.j_2 _statement = inQuery("SELECT * FROM contacts WHERE account_id=? AND jid IN (", ")", xmppAddress, jids);
    return m.w.l_2.a(new Callable<List<Contact>>() {
      @Override
      public List<Contact> call() {
        return readContacts(_statement, false);
      }
    });
  }

  @Override
  public Flowable<List<Contact>> getContactsFlowable(final String xmppAddress) {
    final m.w.j_2 _statement = m.w.j_2.a("SELECT * FROM contacts WHERE account_id=? ORDER BY name COLLATE NOCASE", 1);
    bind(_statement, 1, xmppAddress);
    return observe(_statement);
  }

  @Override
  public Flowable<List<Contact>> getContactsFlowable(final String xmppAddress, final String searchTerm) {
    final m.w.j_2 _statement = m.w.j_2.a("SELECT * FROM contacts WHERE account_id=? AND name LIKE ? ORDER BY name COLLATE NOCASE", 2);
    bind(_statement, 1, xmppAddress);
    bind(_statement, 2, searchTerm);
    return observe(_statement);
  }

  @Override
  public List<String> getJids(final String xmppAddress) {
    final m.w.j_2 _statement = m.w.j_2.a("SELECT jid FROM contacts WHERE account_id=?", 1);
    bind(_statement, 1, xmppAddress);
    __db.b();
    final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(_cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public Contact findContact(final String xmppAddress, final String contactJid) {
    final m.w.j_2 _statement = m.w.j_2.a("SELECT * FROM contacts WHERE account_id=? AND jid=?", 2);
    bind(_statement, 1, xmppAddress);
    bind(_statement, 2, contactJid);
    __db.b();
    final List<Contact> _result = readContacts(_statement, true);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public void deleteContactsByAccount(final String xmppAddress) {
    execute("DELETE FROM contacts WHERE account_id=?", xmppAddress);
  }

  @Override
  public long countContacts(final String xmppAddress) {
    final m.w.j_2 _statement = m.w.j_2.a("SELECT COUNT(*) FROM contacts WHERE account_id=?", 1);
    bind(_statement, 1, xmppAddress);
    __db.b();
    final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getLong(0) : 0L;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public void deleteContactsByJids(final String accountId, final List<String> jids) {
    executeIn("DELETE FROM contacts WHERE account_id=? AND jid NOT IN (", ")", null, accountId, jids);
  }

  @Override
  public void toggleFavorites(final String accountId, final List<String> jids, final Date changeDate) {
    executeIn("UPDATE contacts SET is_favorite=1, favorite_change_date=? WHERE account_id=? AND jid IN (", ")", changeDate, accountId, jids);
  }

  @Override
  public void toggleNonFavorites(final String accountId, final List<String> jids, final Date changeDate) {
    executeIn("UPDATE contacts SET is_favorite=0, favorite_change_date=? WHERE account_id=? AND jid NOT IN (", ")", changeDate, accountId, jids);
  }

  @Override
  public Flowable<Contact> observeContact(final String accountId, final String contactJid) {
    final m.w.j_2 _statement = m.w.j_2.a("SELECT * FROM contacts WHERE account_id=? AND JID=?", 2);
    bind(_statement, 1, accountId);
    bind(_statement, 2, contactJid);
    return m.w.l_2.a(__db, false, new String[]{"contacts"}, new Callable<Contact>() {
      @Override
      public Contact call() {
        final List<Contact> _result = readContacts(_statement, false);
        return _result.isEmpty() ? null : _result.get(0);
      }

      @Override
      public void finalize() {
        _statement.b();
      }
    });
  }

  @Override
  public Flowable<List<Contact>> observeContactsByJids(final String accountId, final List<String> contactJids) {
    final m.w.j_2 _statement = inQuery("SELECT * FROM contacts WHERE account_id=? AND JID IN (", ")", accountId, contactJids);
    return observe(_statement);
  }

  private Flowable<List<Contact>> observe(final m.w.j_2 _statement) {
    return m.w.l_2.a(__db, false, new String[]{"contacts"}, new AccountListQuery(this, _statement.query));
  }

  private List<Contact> queryContacts(final String _sql, final String accountId) {
    final m.w.j_2 _statement = m.w.j_2.a(_sql, 1);
    bind(_statement, 1, accountId);
    __db.b();
    return readContacts(_statement, true);
  }

  private static void bind(final m.w.j_2 _statement, final int _index, final String _value) {
    if (_value == null) {
      _statement.a(_index);
    } else {
      _statement.a(_index, _value);
    }
  }

  /** A query of the account's contacts with an IN list: the SQL is prefix, one ? per jid, suffix. */
  private static m.w.j_2 inQuery(final String prefix, final String suffix, final String accountId, final List<String> jids) {
    final StringBuilder _stringBuilder = new StringBuilder(prefix);
    final int _inputSize = jids.size();
    m.w.r.c.a(_stringBuilder, _inputSize);
    _stringBuilder.append(suffix);
    final m.w.j_2 _statement = m.w.j_2.a(_stringBuilder.toString(), 1 + _inputSize);
    bind(_statement, 1, accountId);
    int _argIndex = 2;
    for (String _item : jids) {
      bind(_statement, _argIndex, _item);
      _argIndex++;
    }
    return _statement;
  }

  private void execute(final String _sql, final String accountId) {
    __db.b();
    final m.y.a.f _stmt = __db.a(_sql);
    if (accountId == null) {
      _stmt.a(1);
    } else {
      _stmt.a(1, accountId);
    }
    __db.c();
    try {
      _stmt.B();
      __db.m();
    } finally {
      __db.e();
    }
  }

  /** An update or delete with an IN list; with a change date it binds that (in ms) first. */
  private void executeIn(final String prefix, final String suffix, final Date changeDate, final String accountId, final List<String> jids) {
    __db.b();
    final StringBuilder _stringBuilder = new StringBuilder(prefix);
    m.w.r.c.a(_stringBuilder, jids.size());
    _stringBuilder.append(suffix);
    final m.y.a.f _stmt = __db.a(_stringBuilder.toString());
    int _argIndex = 1;
    if (changeDate != null) {
      _stmt.a(_argIndex++, changeDate.getTime());
    }
    if (accountId == null) {
      _stmt.a(_argIndex++);
    } else {
      _stmt.a(_argIndex++, accountId);
    }
    for (String _item : jids) {
      if (_item == null) {
        _stmt.a(_argIndex++);
      } else {
        _stmt.a(_argIndex++, _item);
      }
    }
    __db.c();
    try {
      _stmt.B();
      __db.m();
    } finally {
      __db.e();
    }
  }

  /** Runs the query and reads its rows as contacts; release gives the pooled query back. */
  private List<Contact> readContacts(final m.w.j_2 _statement, final boolean release) {
    final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAccountId = l.a.a.a.h.j_2.a(_cursor, "account_id");
      final int _cursorIndexOfServerName = l.a.a.a.h.j_2.a(_cursor, "name");
      final int _cursorIndexOfJid = l.a.a.a.h.j_2.a(_cursor, "jid");
      final int _cursorIndexOfSubscription = l.a.a.a.h.j_2.a(_cursor, "options");
      final int _cursorIndexOfStatus = l.a.a.a.h.j_2.a(_cursor, "status");
      final int _cursorIndexOfKeys = l.a.a.a.h.j_2.a(_cursor, "key");
      final int _cursorIndexOfAvatarPath = l.a.a.a.h.j_2.a(_cursor, "avatar");
      final int _cursorIndexOfGroups = l.a.a.a.h.j_2.a(_cursor, "groups");
      final int _cursorIndexOfIsFavorite = l.a.a.a.h.j_2.a(_cursor, "is_favorite");
      final int _cursorIndexOfIsAnonymousCall = l.a.a.a.h.j_2.a(_cursor, "is_anonymous_call");
      final int _cursorIndexOfFavoriteChangeDate = l.a.a.a.h.j_2.a(_cursor, "favorite_change_date");
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new Contact(_cursor.getString(_cursorIndexOfAccountId),
            _cursor.getString(_cursorIndexOfServerName),
            __jidConverter.parseJid(_cursor.getString(_cursorIndexOfJid)),
            _cursor.getInt(_cursorIndexOfSubscription),
            __statusConverter.stateFromOrdinal(_cursor.getInt(_cursorIndexOfStatus)),
            __jSONObjectConverter.parseJsonObject(_cursor.getString(_cursorIndexOfKeys)),
            _cursor.getString(_cursorIndexOfAvatarPath),
            __jSONArrayConverter.parseJsonArray(_cursor.getString(_cursorIndexOfGroups)),
            _cursor.getInt(_cursorIndexOfIsFavorite) != 0,
            _cursor.getInt(_cursorIndexOfIsAnonymousCall) != 0,
            _cursor.getLong(_cursorIndexOfFavoriteChangeDate)));
      }
      return _result;
    } finally {
      _cursor.close();
      if (release) {
        _statement.b();
      }
    }
  }
}
