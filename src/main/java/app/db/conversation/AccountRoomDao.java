package app.db.conversation;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;

import d.a.a.a.l0.g.i.DateFormats;
import d.a.a.a.l0.g.i.JsonObjectConverter;
import d.a.a.a.l0.g.i.PresenceStatusConverter;

import com.tordevia.swiss.securium.model.dao.AccountDao;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.XmppConnection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.processing.Generated;

import l.a.a.a.h.j_2;
import m.w.c;
import m.w.l_2;
import m.w.n_2;
import m.y.a.f;

import io.reactivex.Single;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings("unchecked")
public final class AccountRoomDao implements AccountDao {
  public final m.w.h __db;

  public final c<Account> __insertionAdapterOfAccount;

  public final m.w.b<Account> __deletionAdapterOfAccount;

  public final m.w.b<Account> __updateAdapterOfAccount;

  public final n_2 __preparedStmtOfUpdateAvatar;

  public final n_2 __preparedStmtOfUpdatePassword;

  public final n_2 __preparedStmtOfUpdateLastSync;

  public final n_2 __preparedStmtOfUpdateConnectionState;

  public final n_2 __preparedStmtOfUpdateFullName;

  public final n_2 __preparedStmtOfUpdateRosterVersion;

  public final JsonObjectConverter __jsonObjectConverter = new JsonObjectConverter();

  public final DateFormats __dateFormats = new DateFormats();

  public final PresenceStatusConverter __connectionStateConverter = new PresenceStatusConverter();

  public AccountRoomDao(m.w.h __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccount = new c<Account>(__db) {
      @Override
      public String c() {
        return "INSERT OR ABORT INTO `accounts` (`id`,`username`,`server`,`display_name`,`password`,`options`,`rosterversion`,`keys`,`avatar`,`product_id`,`notifications`,`last_sync`,`full_name`,`connection_state`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(f stmt, Account value) {
        if (value.accountId == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.accountId);
        }
        if (value.username == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.username);
        }
        if (value.server == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.server);
        }
        if (value.systemDisplayName == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.systemDisplayName);
        }
        if (value.password == null) {
          stmt.a(5);
        } else {
          stmt.a(5, value.password);
        }
        stmt.a(6, value.getOptions());
        if (value.rosterVersion == null) {
          stmt.a(7);
        } else {
          stmt.a(7, value.rosterVersion);
        }
        final String tmp = __jsonObjectConverter.jsonObjectToString(value.keys);
        if (tmp == null) {
          stmt.a(8);
        } else {
          stmt.a(8, tmp);
        }
        if (value.avatar == null) {
          stmt.a(9);
        } else {
          stmt.a(9, value.avatar);
        }
        if (value.productID == null) {
          stmt.a(10);
        } else {
          stmt.a(10, value.productID);
        }
        stmt.a(11, value.notificationNumber);
        final String tmp_1 = __dateFormats.formatDate(value.lastSync);
        if (tmp_1 == null) {
          stmt.a(12);
        } else {
          stmt.a(12, tmp_1);
        }
        if (value.fullName == null) {
          stmt.a(13);
        } else {
          stmt.a(13, value.fullName);
        }
          stmt.a(14, __connectionStateConverter.ordinalOfStatus(value.connectionState));
      }
    };
    this.__deletionAdapterOfAccount = new m.w.b<Account>(__db) {
      @Override
      public String c() {
        return "DELETE FROM `accounts` WHERE `id` = ?";
      }

      @Override
      public void a(f stmt, Account value) {
        if (value.accountId == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.accountId);
        }
      }
    };
    this.__updateAdapterOfAccount = new m.w.b<Account>(__db) {
      @Override
      public String c() {
        return "UPDATE OR ABORT `accounts` SET `id` = ?,`username` = ?,`server` = ?,`display_name` = ?,`password` = ?,`options` = ?,`rosterversion` = ?,`keys` = ?,`avatar` = ?,`product_id` = ?,`notifications` = ?,`last_sync` = ?,`full_name` = ?,`connection_state` = ? WHERE `id` = ?";
      }

      @Override
      public void a(f stmt, Account value) {
        if (value.accountId == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.accountId);
        }
        if (value.username == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.username);
        }
        if (value.server == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.server);
        }
        if (value.systemDisplayName == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.systemDisplayName);
        }
        if (value.password == null) {
          stmt.a(5);
        } else {
          stmt.a(5, value.password);
        }
        stmt.a(6, value.getOptions());
        if (value.rosterVersion == null) {
          stmt.a(7);
        } else {
          stmt.a(7, value.rosterVersion);
        }
        final String tmp = __jsonObjectConverter.jsonObjectToString(value.keys);
        if (tmp == null) {
          stmt.a(8);
        } else {
          stmt.a(8, tmp);
        }
        if (value.avatar == null) {
          stmt.a(9);
        } else {
          stmt.a(9, value.avatar);
        }
        if (value.productID == null) {
          stmt.a(10);
        } else {
          stmt.a(10, value.productID);
        }
        stmt.a(11, value.notificationNumber);
        final String tmp_1 = __dateFormats.formatDate(value.lastSync);
        if (tmp_1 == null) {
          stmt.a(12);
        } else {
          stmt.a(12, tmp_1);
        }
        if (value.fullName == null) {
          stmt.a(13);
        } else {
          stmt.a(13, value.fullName);
        }
          stmt.a(14, __connectionStateConverter.ordinalOfStatus(value.connectionState));
        if (value.accountId == null) {
          stmt.a(15);
        } else {
          stmt.a(15, value.accountId);
        }
      }
    };
    this.__preparedStmtOfUpdateConnectionState = new n_2(__db) {
      @Override
      public String c() {
        final String _query = "UPDATE accounts SET connection_state=? WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFullName = new n_2(__db) {
      @Override
      public String c() {
        final String _query = "UPDATE accounts SET full_name=? WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRosterVersion = new n_2(__db) {
      @Override
      public String c() {
        final String _query = "UPDATE accounts SET rosterversion=? WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAvatar = new n_2(__db) {
      @Override
      public String c() {
        final String _query = "UPDATE accounts SET avatar=? WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePassword = new n_2(__db) {
      @Override
      public String c() {
        final String _query = "UPDATE accounts SET password=? WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastSync = new n_2(__db) {
      @Override
      public String c() {
        final String _query = "UPDATE accounts SET last_sync=? WHERE id=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(Account account) {
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfAccount.a(account);
      __db.m();
    } finally {
      __db.e();
    }
  }

  @Override
  public void upsert(Account account) {
    __db.c();
    try {
      m.a0.l_2.a(this, account);
      __db.m();
    } finally {
      __db.e();
    }
  }

  @Override
  public void replace(Account account) {
    __db.c();
    try {
      m.a0.l_2.c(this, account);
      __db.m();
    } finally {
      __db.e();
    }
  }

  @Override
  public void delete(Account account) {
    __db.b();
    __db.c();
    try {
      // Removes the account row by its id.
      __deletionAdapterOfAccount.a(account);
      __db.m();
    } finally {
      __db.e();
    }
  }

  @Override
  public void updateAvatar(String id, String avatar) {
    __db.b();
    final f _stmt = __preparedStmtOfUpdateAvatar.a();
    int _argIndex = 1;
    if (avatar == null) {
      _stmt.a(_argIndex);
    } else {
      _stmt.a(_argIndex, avatar);
    }
    _argIndex = 2;
    if (id == null) {
      _stmt.a(_argIndex);
    } else {
      _stmt.a(_argIndex, id);
    }
    __db.c();
    try {
      _stmt.B();
      __db.m();
    } finally {
      __db.e();
      __preparedStmtOfUpdateAvatar.a(_stmt);
    }
  }

  @Override
  public void updatePassword(String id, String password) {
    __db.b();
    final f _stmt = __preparedStmtOfUpdatePassword.a();
    int _argIndex = 1;
    if (password == null) {
      _stmt.a(_argIndex);
    } else {
      _stmt.a(_argIndex, password);
    }
    _argIndex = 2;
    if (id == null) {
      _stmt.a(_argIndex);
    } else {
      _stmt.a(_argIndex, id);
    }
    __db.c();
    try {
      _stmt.B();
      __db.m();
    } finally {
      __db.e();
      __preparedStmtOfUpdatePassword.a(_stmt);
    }
  }

  @Override
  public void updateLastSync(String id, Date lastSync) {
    __db.b();
    final f _stmt = __preparedStmtOfUpdateLastSync.a();
    int _argIndex = 1;
    final String _tmp = __dateFormats.formatDate(lastSync);
    if (_tmp == null) {
      _stmt.a(_argIndex);
    } else {
      _stmt.a(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (id == null) {
      _stmt.a(_argIndex);
    } else {
      _stmt.a(_argIndex, id);
    }
    __db.c();
    try {
      _stmt.B();
      __db.m();
    } finally {
      __db.e();
      __preparedStmtOfUpdateLastSync.a(_stmt);
    }
  }

  @Override
  public Account getActiveAccount() {
    final String _sql = "SELECT * from accounts WHERE options%4<2";
    final m.w.j_2 _statement = m.w.j_2.a(_sql, 0);
    __db.b();
    final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAccUuid = j_2.a(_cursor, "id");
      final int _cursorIndexOfUser = j_2.a(_cursor, "username");
      final int _cursorIndexOfServer = j_2.a(_cursor, "server");
      final int _cursorIndexOfSystemDisplayName = j_2.a(_cursor, "display_name");
      final int _cursorIndexOfPassword = j_2.a(_cursor, "password");
      final int _cursorIndexOfOptions = j_2.a(_cursor, "options");
      final int _cursorIndexOfRosterVersion = j_2.a(_cursor, "rosterversion");
      final int _cursorIndexOfKeys = j_2.a(_cursor, "keys");
      final int _cursorIndexOfAvatar = j_2.a(_cursor, "avatar");
      final int _cursorIndexOfProductID = j_2.a(_cursor, "product_id");
      final int _cursorIndexOfNotificationNumber = j_2.a(_cursor, "notifications");
      final int _cursorIndexOfLastSync = j_2.a(_cursor, "last_sync");
      final int _cursorIndexOfFullName = j_2.a(_cursor, "full_name");
      final int _cursorIndexOfConnectionState = j_2.a(_cursor, "connection_state");
      final Account _result;
      if(_cursor.moveToFirst()) {
        final String _tmpAccountId;
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccUuid);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUser);
        final String _tmpServer;
        _tmpServer = _cursor.getString(_cursorIndexOfServer);
        final String _tmpSystemDisplayName;
        _tmpSystemDisplayName = _cursor.getString(_cursorIndexOfSystemDisplayName);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final int _tmpOptions;
        _tmpOptions = _cursor.getInt(_cursorIndexOfOptions);
        final String _tmpRosterVersion;
        _tmpRosterVersion = _cursor.getString(_cursorIndexOfRosterVersion);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfKeys);
        final org.json.JSONObject _tmpKeys;
        _tmpKeys = __jsonObjectConverter.parseJsonObject(_tmp);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        final String _tmpProductID;
        _tmpProductID = _cursor.getString(_cursorIndexOfProductID);
        final int _tmpNotificationNumber;
        _tmpNotificationNumber = _cursor.getInt(_cursorIndexOfNotificationNumber);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLastSync);
        final Date _tmpLastSync;
        _tmpLastSync = __dateFormats.parseDate(_tmp_1);
        final String _tmpFullName;
        _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
        final XmppConnection.ConnectionState _tmpConnectionState;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfConnectionState);
        _tmpConnectionState = __connectionStateConverter.statusFromOrdinal(_tmp_2);
        _result = new Account(_tmpAccountId,_tmpUsername,_tmpServer,_tmpSystemDisplayName,_tmpPassword,_tmpOptions,_tmpRosterVersion,_tmpKeys,_tmpAvatar,_tmpProductID,_tmpNotificationNumber,_tmpLastSync,_tmpFullName,_tmpConnectionState);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public io.reactivex.Flowable<List<Account>> observeAccounts() {
    final String _sql = "SELECT * from accounts";
    final m.w.j_2 _statement = m.w.j_2.a(_sql, 0);
    return l_2.a(__db, false, new String[]{"accounts"}, new Callable<List<Account>>() {
      @Override
      public List<Account> call() throws Exception {
        final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAccUuid = j_2.a(_cursor, "id");
          final int _cursorIndexOfUser = j_2.a(_cursor, "username");
          final int _cursorIndexOfServer = j_2.a(_cursor, "server");
          final int _cursorIndexOfSystemDisplayName = j_2.a(_cursor, "display_name");
          final int _cursorIndexOfPassword = j_2.a(_cursor, "password");
          final int _cursorIndexOfOptions = j_2.a(_cursor, "options");
          final int _cursorIndexOfRosterVersion = j_2.a(_cursor, "rosterversion");
          final int _cursorIndexOfKeys = j_2.a(_cursor, "keys");
          final int _cursorIndexOfAvatar = j_2.a(_cursor, "avatar");
          final int _cursorIndexOfProductID = j_2.a(_cursor, "product_id");
          final int _cursorIndexOfNotificationNumber = j_2.a(_cursor, "notifications");
          final int _cursorIndexOfLastSync = j_2.a(_cursor, "last_sync");
          final int _cursorIndexOfFullName = j_2.a(_cursor, "full_name");
          final int _cursorIndexOfConnectionState = j_2.a(_cursor, "connection_state");
          final List<Account> _result = new ArrayList<Account>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Account _item;
            final String _tmpAccountId;
            _tmpAccountId = _cursor.getString(_cursorIndexOfAccUuid);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUser);
            final String _tmpServer;
            _tmpServer = _cursor.getString(_cursorIndexOfServer);
            final String _tmpSystemDisplayName;
            _tmpSystemDisplayName = _cursor.getString(_cursorIndexOfSystemDisplayName);
            final String _tmpPassword;
            _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            final int _tmpOptions;
            _tmpOptions = _cursor.getInt(_cursorIndexOfOptions);
            final String _tmpRosterVersion;
            _tmpRosterVersion = _cursor.getString(_cursorIndexOfRosterVersion);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfKeys);
            final org.json.JSONObject _tmpKeys;
            _tmpKeys = __jsonObjectConverter.parseJsonObject(_tmp);
            final String _tmpAvatar;
            _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            final String _tmpProductID;
            _tmpProductID = _cursor.getString(_cursorIndexOfProductID);
            final int _tmpNotificationNumber;
            _tmpNotificationNumber = _cursor.getInt(_cursorIndexOfNotificationNumber);
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfLastSync);
            final Date _tmpLastSync;
            _tmpLastSync = __dateFormats.parseDate(_tmp_1);
            final String _tmpFullName;
            _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
            final XmppConnection.ConnectionState _tmpConnectionState;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfConnectionState);
            _tmpConnectionState = __connectionStateConverter.statusFromOrdinal(_tmp_2);
            _item = new Account(_tmpAccountId,_tmpUsername,_tmpServer,_tmpSystemDisplayName,_tmpPassword,_tmpOptions,_tmpRosterVersion,_tmpKeys,_tmpAvatar,_tmpProductID,_tmpNotificationNumber,_tmpLastSync,_tmpFullName,_tmpConnectionState);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.b();
      }
    });
  }

  @Override
  public Single<List<Account>> observeAccountsSingle() {
    final String _sql = "SELECT * from accounts";
    final m.w.j_2 _statement = m.w.j_2.a(_sql, 0);
    return l_2.a(new Callable<List<Account>>() {
      @Override
      public List<Account> call() throws Exception {
        final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAccUuid = j_2.a(_cursor, "id");
          final int _cursorIndexOfUser = j_2.a(_cursor, "username");
          final int _cursorIndexOfServer = j_2.a(_cursor, "server");
          final int _cursorIndexOfSystemDisplayName = j_2.a(_cursor, "display_name");
          final int _cursorIndexOfPassword = j_2.a(_cursor, "password");
          final int _cursorIndexOfOptions = j_2.a(_cursor, "options");
          final int _cursorIndexOfRosterVersion = j_2.a(_cursor, "rosterversion");
          final int _cursorIndexOfKeys = j_2.a(_cursor, "keys");
          final int _cursorIndexOfAvatar = j_2.a(_cursor, "avatar");
          final int _cursorIndexOfProductID = j_2.a(_cursor, "product_id");
          final int _cursorIndexOfNotificationNumber = j_2.a(_cursor, "notifications");
          final int _cursorIndexOfLastSync = j_2.a(_cursor, "last_sync");
          final int _cursorIndexOfFullName = j_2.a(_cursor, "full_name");
          final int _cursorIndexOfConnectionState = j_2.a(_cursor, "connection_state");
          final List<Account> _result = new ArrayList<Account>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Account _item;
            final String _tmpAccountId;
            _tmpAccountId = _cursor.getString(_cursorIndexOfAccUuid);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUser);
            final String _tmpServer;
            _tmpServer = _cursor.getString(_cursorIndexOfServer);
            final String _tmpSystemDisplayName;
            _tmpSystemDisplayName = _cursor.getString(_cursorIndexOfSystemDisplayName);
            final String _tmpPassword;
            _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            final int _tmpOptions;
            _tmpOptions = _cursor.getInt(_cursorIndexOfOptions);
            final String _tmpRosterVersion;
            _tmpRosterVersion = _cursor.getString(_cursorIndexOfRosterVersion);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfKeys);
            final org.json.JSONObject _tmpKeys;
            _tmpKeys = __jsonObjectConverter.parseJsonObject(_tmp);
            final String _tmpAvatar;
            _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            final String _tmpProductID;
            _tmpProductID = _cursor.getString(_cursorIndexOfProductID);
            final int _tmpNotificationNumber;
            _tmpNotificationNumber = _cursor.getInt(_cursorIndexOfNotificationNumber);
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfLastSync);
            final Date _tmpLastSync;
            _tmpLastSync = __dateFormats.parseDate(_tmp_1);
            final String _tmpFullName;
            _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
            final XmppConnection.ConnectionState _tmpConnectionState;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfConnectionState);
            _tmpConnectionState = __connectionStateConverter.statusFromOrdinal(_tmp_2);
            _item = new Account(_tmpAccountId,_tmpUsername,_tmpServer,_tmpSystemDisplayName,_tmpPassword,_tmpOptions,_tmpRosterVersion,_tmpKeys,_tmpAvatar,_tmpProductID,_tmpNotificationNumber,_tmpLastSync,_tmpFullName,_tmpConnectionState);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.b();
      }
    });
  }

  @Override
  public List<Account> getAccounts() {
    final String _sql = "SELECT * from accounts";
    final m.w.j_2 _statement = m.w.j_2.a(_sql, 0);
    __db.b();
    final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAccUuid = j_2.a(_cursor, "id");
      final int _cursorIndexOfUser = j_2.a(_cursor, "username");
      final int _cursorIndexOfServer = j_2.a(_cursor, "server");
      final int _cursorIndexOfSystemDisplayName = j_2.a(_cursor, "display_name");
      final int _cursorIndexOfPassword = j_2.a(_cursor, "password");
      final int _cursorIndexOfOptions = j_2.a(_cursor, "options");
      final int _cursorIndexOfRosterVersion = j_2.a(_cursor, "rosterversion");
      final int _cursorIndexOfKeys = j_2.a(_cursor, "keys");
      final int _cursorIndexOfAvatar = j_2.a(_cursor, "avatar");
      final int _cursorIndexOfProductID = j_2.a(_cursor, "product_id");
      final int _cursorIndexOfNotificationNumber = j_2.a(_cursor, "notifications");
      final int _cursorIndexOfLastSync = j_2.a(_cursor, "last_sync");
      final int _cursorIndexOfFullName = j_2.a(_cursor, "full_name");
      final int _cursorIndexOfConnectionState = j_2.a(_cursor, "connection_state");
      final List<Account> _result = new ArrayList<Account>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Account _item;
        final String _tmpAccountId;
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccUuid);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUser);
        final String _tmpServer;
        _tmpServer = _cursor.getString(_cursorIndexOfServer);
        final String _tmpSystemDisplayName;
        _tmpSystemDisplayName = _cursor.getString(_cursorIndexOfSystemDisplayName);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final int _tmpOptions;
        _tmpOptions = _cursor.getInt(_cursorIndexOfOptions);
        final String _tmpRosterVersion;
        _tmpRosterVersion = _cursor.getString(_cursorIndexOfRosterVersion);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfKeys);
        final org.json.JSONObject _tmpKeys;
        _tmpKeys = __jsonObjectConverter.parseJsonObject(_tmp);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        final String _tmpProductID;
        _tmpProductID = _cursor.getString(_cursorIndexOfProductID);
        final int _tmpNotificationNumber;
        _tmpNotificationNumber = _cursor.getInt(_cursorIndexOfNotificationNumber);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLastSync);
        final Date _tmpLastSync;
        _tmpLastSync = __dateFormats.parseDate(_tmp_1);
        final String _tmpFullName;
        _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
        final XmppConnection.ConnectionState _tmpConnectionState;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfConnectionState);
        _tmpConnectionState = __connectionStateConverter.statusFromOrdinal(_tmp_2);
        _item = new Account(_tmpAccountId,_tmpUsername,_tmpServer,_tmpSystemDisplayName,_tmpPassword,_tmpOptions,_tmpRosterVersion,_tmpKeys,_tmpAvatar,_tmpProductID,_tmpNotificationNumber,_tmpLastSync,_tmpFullName,_tmpConnectionState);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public io.reactivex.Flowable<Account> observeAccountById(String accountUuid) {
    final String _sql = "SELECT * from accounts WHERE id=?";
    final m.w.j_2 _statement = m.w.j_2.a(_sql, 1);
    int _argIndex = 1;
    if (accountUuid == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, accountUuid);
    }
    return l_2.a(__db, false, new String[]{"accounts"}, new Callable<Account>() {
      @Override
      public Account call() throws Exception {
        final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAccUuid = j_2.a(_cursor, "id");
          final int _cursorIndexOfUser = j_2.a(_cursor, "username");
          final int _cursorIndexOfServer = j_2.a(_cursor, "server");
          final int _cursorIndexOfSystemDisplayName = j_2.a(_cursor, "display_name");
          final int _cursorIndexOfPassword = j_2.a(_cursor, "password");
          final int _cursorIndexOfOptions = j_2.a(_cursor, "options");
          final int _cursorIndexOfRosterVersion = j_2.a(_cursor, "rosterversion");
          final int _cursorIndexOfKeys = j_2.a(_cursor, "keys");
          final int _cursorIndexOfAvatar = j_2.a(_cursor, "avatar");
          final int _cursorIndexOfProductID = j_2.a(_cursor, "product_id");
          final int _cursorIndexOfNotificationNumber = j_2.a(_cursor, "notifications");
          final int _cursorIndexOfLastSync = j_2.a(_cursor, "last_sync");
          final int _cursorIndexOfFullName = j_2.a(_cursor, "full_name");
          final int _cursorIndexOfConnectionState = j_2.a(_cursor, "connection_state");
          final Account _result;
          if(_cursor.moveToFirst()) {
            final String _tmpAccountId;
            _tmpAccountId = _cursor.getString(_cursorIndexOfAccUuid);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUser);
            final String _tmpServer;
            _tmpServer = _cursor.getString(_cursorIndexOfServer);
            final String _tmpSystemDisplayName;
            _tmpSystemDisplayName = _cursor.getString(_cursorIndexOfSystemDisplayName);
            final String _tmpPassword;
            _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            final int _tmpOptions;
            _tmpOptions = _cursor.getInt(_cursorIndexOfOptions);
            final String _tmpRosterVersion;
            _tmpRosterVersion = _cursor.getString(_cursorIndexOfRosterVersion);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfKeys);
            final org.json.JSONObject _tmpKeys;
            _tmpKeys = __jsonObjectConverter.parseJsonObject(_tmp);
            final String _tmpAvatar;
            _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            final String _tmpProductID;
            _tmpProductID = _cursor.getString(_cursorIndexOfProductID);
            final int _tmpNotificationNumber;
            _tmpNotificationNumber = _cursor.getInt(_cursorIndexOfNotificationNumber);
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfLastSync);
            final Date _tmpLastSync;
            _tmpLastSync = __dateFormats.parseDate(_tmp_1);
            final String _tmpFullName;
            _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
            final XmppConnection.ConnectionState _tmpConnectionState;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfConnectionState);
            _tmpConnectionState = __connectionStateConverter.statusFromOrdinal(_tmp_2);
            _result = new Account(_tmpAccountId,_tmpUsername,_tmpServer,_tmpSystemDisplayName,_tmpPassword,_tmpOptions,_tmpRosterVersion,_tmpKeys,_tmpAvatar,_tmpProductID,_tmpNotificationNumber,_tmpLastSync,_tmpFullName,_tmpConnectionState);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.b();
      }
    });
  }

  @Override
  public Single<Account> observeAccountByIdSingle(String accountUuid) {
    final String _sql = "SELECT * from accounts WHERE id=?";
    final m.w.j_2 _statement = m.w.j_2.a(_sql, 1);
    int _argIndex = 1;
    if (accountUuid == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, accountUuid);
    }
    return l_2.a(new Callable<Account>() {
      @Override
      public Account call() throws Exception {
        final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAccUuid = j_2.a(_cursor, "id");
          final int _cursorIndexOfUser = j_2.a(_cursor, "username");
          final int _cursorIndexOfServer = j_2.a(_cursor, "server");
          final int _cursorIndexOfSystemDisplayName = j_2.a(_cursor, "display_name");
          final int _cursorIndexOfPassword = j_2.a(_cursor, "password");
          final int _cursorIndexOfOptions = j_2.a(_cursor, "options");
          final int _cursorIndexOfRosterVersion = j_2.a(_cursor, "rosterversion");
          final int _cursorIndexOfKeys = j_2.a(_cursor, "keys");
          final int _cursorIndexOfAvatar = j_2.a(_cursor, "avatar");
          final int _cursorIndexOfProductID = j_2.a(_cursor, "product_id");
          final int _cursorIndexOfNotificationNumber = j_2.a(_cursor, "notifications");
          final int _cursorIndexOfLastSync = j_2.a(_cursor, "last_sync");
          final int _cursorIndexOfFullName = j_2.a(_cursor, "full_name");
          final int _cursorIndexOfConnectionState = j_2.a(_cursor, "connection_state");
          final Account _result;
          if(_cursor.moveToFirst()) {
            final String _tmpAccountId;
            _tmpAccountId = _cursor.getString(_cursorIndexOfAccUuid);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUser);
            final String _tmpServer;
            _tmpServer = _cursor.getString(_cursorIndexOfServer);
            final String _tmpSystemDisplayName;
            _tmpSystemDisplayName = _cursor.getString(_cursorIndexOfSystemDisplayName);
            final String _tmpPassword;
            _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            final int _tmpOptions;
            _tmpOptions = _cursor.getInt(_cursorIndexOfOptions);
            final String _tmpRosterVersion;
            _tmpRosterVersion = _cursor.getString(_cursorIndexOfRosterVersion);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfKeys);
            final org.json.JSONObject _tmpKeys;
            _tmpKeys = __jsonObjectConverter.parseJsonObject(_tmp);
            final String _tmpAvatar;
            _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            final String _tmpProductID;
            _tmpProductID = _cursor.getString(_cursorIndexOfProductID);
            final int _tmpNotificationNumber;
            _tmpNotificationNumber = _cursor.getInt(_cursorIndexOfNotificationNumber);
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfLastSync);
            final Date _tmpLastSync;
            _tmpLastSync = __dateFormats.parseDate(_tmp_1);
            final String _tmpFullName;
            _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
            final XmppConnection.ConnectionState _tmpConnectionState;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfConnectionState);
            _tmpConnectionState = __connectionStateConverter.statusFromOrdinal(_tmp_2);
            _result = new Account(_tmpAccountId,_tmpUsername,_tmpServer,_tmpSystemDisplayName,_tmpPassword,_tmpOptions,_tmpRosterVersion,_tmpKeys,_tmpAvatar,_tmpProductID,_tmpNotificationNumber,_tmpLastSync,_tmpFullName,_tmpConnectionState);
          } else {
            _result = null;
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.a);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.b();
      }
    });
  }

  @Override
  public Account getAccountById(String accountUuid) {
    final String _sql = "SELECT * from accounts WHERE id=?";
    final m.w.j_2 _statement = m.w.j_2.a(_sql, 1);
    int _argIndex = 1;
    if (accountUuid == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, accountUuid);
    }
    __db.b();
    final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAccUuid = j_2.a(_cursor, "id");
      final int _cursorIndexOfUser = j_2.a(_cursor, "username");
      final int _cursorIndexOfServer = j_2.a(_cursor, "server");
      final int _cursorIndexOfSystemDisplayName = j_2.a(_cursor, "display_name");
      final int _cursorIndexOfPassword = j_2.a(_cursor, "password");
      final int _cursorIndexOfOptions = j_2.a(_cursor, "options");
      final int _cursorIndexOfRosterVersion = j_2.a(_cursor, "rosterversion");
      final int _cursorIndexOfKeys = j_2.a(_cursor, "keys");
      final int _cursorIndexOfAvatar = j_2.a(_cursor, "avatar");
      final int _cursorIndexOfProductID = j_2.a(_cursor, "product_id");
      final int _cursorIndexOfNotificationNumber = j_2.a(_cursor, "notifications");
      final int _cursorIndexOfLastSync = j_2.a(_cursor, "last_sync");
      final int _cursorIndexOfFullName = j_2.a(_cursor, "full_name");
      final int _cursorIndexOfConnectionState = j_2.a(_cursor, "connection_state");
      final Account _result;
      if(_cursor.moveToFirst()) {
        final String _tmpAccountId;
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccUuid);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUser);
        final String _tmpServer;
        _tmpServer = _cursor.getString(_cursorIndexOfServer);
        final String _tmpSystemDisplayName;
        _tmpSystemDisplayName = _cursor.getString(_cursorIndexOfSystemDisplayName);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final int _tmpOptions;
        _tmpOptions = _cursor.getInt(_cursorIndexOfOptions);
        final String _tmpRosterVersion;
        _tmpRosterVersion = _cursor.getString(_cursorIndexOfRosterVersion);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfKeys);
        final org.json.JSONObject _tmpKeys;
        _tmpKeys = __jsonObjectConverter.parseJsonObject(_tmp);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        final String _tmpProductID;
        _tmpProductID = _cursor.getString(_cursorIndexOfProductID);
        final int _tmpNotificationNumber;
        _tmpNotificationNumber = _cursor.getInt(_cursorIndexOfNotificationNumber);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLastSync);
        final Date _tmpLastSync;
        _tmpLastSync = __dateFormats.parseDate(_tmp_1);
        final String _tmpFullName;
        _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
        final XmppConnection.ConnectionState _tmpConnectionState;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfConnectionState);
        _tmpConnectionState = __connectionStateConverter.statusFromOrdinal(_tmp_2);
        _result = new Account(_tmpAccountId,_tmpUsername,_tmpServer,_tmpSystemDisplayName,_tmpPassword,_tmpOptions,_tmpRosterVersion,_tmpKeys,_tmpAvatar,_tmpProductID,_tmpNotificationNumber,_tmpLastSync,_tmpFullName,_tmpConnectionState);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public Account getAccountByUsernameAndServer(String user, String server) {
    final String _sql = "SELECT * from accounts WHERE username=? AND server=?";
    final m.w.j_2 _statement = m.w.j_2.a(_sql, 2);
    int _argIndex = 1;
    if (user == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, user);
    }
    _argIndex = 2;
    if (server == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, server);
    }
    __db.b();
    final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAccUuid = j_2.a(_cursor, "id");
      final int _cursorIndexOfUser = j_2.a(_cursor, "username");
      final int _cursorIndexOfServer = j_2.a(_cursor, "server");
      final int _cursorIndexOfSystemDisplayName = j_2.a(_cursor, "display_name");
      final int _cursorIndexOfPassword = j_2.a(_cursor, "password");
      final int _cursorIndexOfOptions = j_2.a(_cursor, "options");
      final int _cursorIndexOfRosterVersion = j_2.a(_cursor, "rosterversion");
      final int _cursorIndexOfKeys = j_2.a(_cursor, "keys");
      final int _cursorIndexOfAvatar = j_2.a(_cursor, "avatar");
      final int _cursorIndexOfProductID = j_2.a(_cursor, "product_id");
      final int _cursorIndexOfNotificationNumber = j_2.a(_cursor, "notifications");
      final int _cursorIndexOfLastSync = j_2.a(_cursor, "last_sync");
      final int _cursorIndexOfFullName = j_2.a(_cursor, "full_name");
      final int _cursorIndexOfConnectionState = j_2.a(_cursor, "connection_state");
      final Account _result;
      if(_cursor.moveToFirst()) {
        final String _tmpAccountId;
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccUuid);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUser);
        final String _tmpServer;
        _tmpServer = _cursor.getString(_cursorIndexOfServer);
        final String _tmpSystemDisplayName;
        _tmpSystemDisplayName = _cursor.getString(_cursorIndexOfSystemDisplayName);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final int _tmpOptions;
        _tmpOptions = _cursor.getInt(_cursorIndexOfOptions);
        final String _tmpRosterVersion;
        _tmpRosterVersion = _cursor.getString(_cursorIndexOfRosterVersion);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfKeys);
        final org.json.JSONObject _tmpKeys;
        _tmpKeys = __jsonObjectConverter.parseJsonObject(_tmp);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        final String _tmpProductID;
        _tmpProductID = _cursor.getString(_cursorIndexOfProductID);
        final int _tmpNotificationNumber;
        _tmpNotificationNumber = _cursor.getInt(_cursorIndexOfNotificationNumber);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLastSync);
        final Date _tmpLastSync;
        _tmpLastSync = __dateFormats.parseDate(_tmp_1);
        final String _tmpFullName;
        _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
        final XmppConnection.ConnectionState _tmpConnectionState;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfConnectionState);
        _tmpConnectionState = __connectionStateConverter.statusFromOrdinal(_tmp_2);
        _result = new Account(_tmpAccountId,_tmpUsername,_tmpServer,_tmpSystemDisplayName,_tmpPassword,_tmpOptions,_tmpRosterVersion,_tmpKeys,_tmpAvatar,_tmpProductID,_tmpNotificationNumber,_tmpLastSync,_tmpFullName,_tmpConnectionState);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public Account getAccountByProductIdUsernameServer(String productID, String username,
      String server) {
    final String _sql = "SELECT * from accounts WHERE product_id=? AND username=? AND server=?";
    final m.w.j_2 _statement = m.w.j_2.a(_sql, 3);
    int _argIndex = 1;
    if (productID == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, productID);
    }
    _argIndex = 2;
    if (username == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, username);
    }
    _argIndex = 3;
    if (server == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, server);
    }
    __db.b();
    final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAccUuid = j_2.a(_cursor, "id");
      final int _cursorIndexOfUser = j_2.a(_cursor, "username");
      final int _cursorIndexOfServer = j_2.a(_cursor, "server");
      final int _cursorIndexOfSystemDisplayName = j_2.a(_cursor, "display_name");
      final int _cursorIndexOfPassword = j_2.a(_cursor, "password");
      final int _cursorIndexOfOptions = j_2.a(_cursor, "options");
      final int _cursorIndexOfRosterVersion = j_2.a(_cursor, "rosterversion");
      final int _cursorIndexOfKeys = j_2.a(_cursor, "keys");
      final int _cursorIndexOfAvatar = j_2.a(_cursor, "avatar");
      final int _cursorIndexOfProductID = j_2.a(_cursor, "product_id");
      final int _cursorIndexOfNotificationNumber = j_2.a(_cursor, "notifications");
      final int _cursorIndexOfLastSync = j_2.a(_cursor, "last_sync");
      final int _cursorIndexOfFullName = j_2.a(_cursor, "full_name");
      final int _cursorIndexOfConnectionState = j_2.a(_cursor, "connection_state");
      final Account _result;
      if(_cursor.moveToFirst()) {
        final String _tmpAccountId;
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccUuid);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUser);
        final String _tmpServer;
        _tmpServer = _cursor.getString(_cursorIndexOfServer);
        final String _tmpSystemDisplayName;
        _tmpSystemDisplayName = _cursor.getString(_cursorIndexOfSystemDisplayName);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final int _tmpOptions;
        _tmpOptions = _cursor.getInt(_cursorIndexOfOptions);
        final String _tmpRosterVersion;
        _tmpRosterVersion = _cursor.getString(_cursorIndexOfRosterVersion);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfKeys);
        final org.json.JSONObject _tmpKeys;
        _tmpKeys = __jsonObjectConverter.parseJsonObject(_tmp);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        final String _tmpProductID;
        _tmpProductID = _cursor.getString(_cursorIndexOfProductID);
        final int _tmpNotificationNumber;
        _tmpNotificationNumber = _cursor.getInt(_cursorIndexOfNotificationNumber);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLastSync);
        final Date _tmpLastSync;
        _tmpLastSync = __dateFormats.parseDate(_tmp_1);
        final String _tmpFullName;
        _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
        final XmppConnection.ConnectionState _tmpConnectionState;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfConnectionState);
        _tmpConnectionState = __connectionStateConverter.statusFromOrdinal(_tmp_2);
        _result = new Account(_tmpAccountId,_tmpUsername,_tmpServer,_tmpSystemDisplayName,_tmpPassword,_tmpOptions,_tmpRosterVersion,_tmpKeys,_tmpAvatar,_tmpProductID,_tmpNotificationNumber,_tmpLastSync,_tmpFullName,_tmpConnectionState);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public void updateConnectionState(final XmppConnection.ConnectionState state, final String id) {
    __db.b();
    final f _stmt = __preparedStmtOfUpdateConnectionState.a();
    int _argIndex = 1;
    final int _tmp;
    _tmp = __connectionStateConverter.ordinalOfStatus(state);
    _stmt.a(_argIndex, _tmp);
    _argIndex = 2;
    if (id == null) {
      _stmt.a(_argIndex);
    } else {
      _stmt.a(_argIndex, id);
    }
    __db.c();
    try {
      _stmt.B();
      __db.m();
    } finally {
      __db.e();
      __preparedStmtOfUpdateConnectionState.a(_stmt);
    }
  }

  @Override
  public void updateNickname(final String fullName, final String id) {
    __db.b();
    final f _stmt = __preparedStmtOfUpdateFullName.a();
    int _argIndex = 1;
    if (fullName == null) {
      _stmt.a(_argIndex);
    } else {
      _stmt.a(_argIndex, fullName);
    }
    _argIndex = 2;
    if (id == null) {
      _stmt.a(_argIndex);
    } else {
      _stmt.a(_argIndex, id);
    }
    __db.c();
    try {
      _stmt.B();
      __db.m();
    } finally {
      __db.e();
      __preparedStmtOfUpdateFullName.a(_stmt);
    }
  }

  @Override
  public void updateRosterVersion(final String rosterVersion, final String id) {
    __db.b();
    final f _stmt = __preparedStmtOfUpdateRosterVersion.a();
    int _argIndex = 1;
    if (rosterVersion == null) {
      _stmt.a(_argIndex);
    } else {
      _stmt.a(_argIndex, rosterVersion);
    }
    _argIndex = 2;
    if (id == null) {
      _stmt.a(_argIndex);
    } else {
      _stmt.a(_argIndex, id);
    }
    __db.c();
    try {
      _stmt.B();
      __db.m();
    } finally {
      __db.e();
      __preparedStmtOfUpdateRosterVersion.a(_stmt);
    }
  }

  @Override
  public void update(Account account) {
    __db.b();
    __db.c();
    try {
      __updateAdapterOfAccount.a(account);
      __db.m();
    } finally {
      __db.e();
    }
  }

  @Override
  public void remove(Account account) {
    __db.b();
    __db.c();
    try {
      __deletionAdapterOfAccount.a(account);
      __db.m();
    } finally {
      __db.e();
    }
  }
}
