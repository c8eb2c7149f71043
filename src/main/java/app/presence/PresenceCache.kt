package app.presence

import chat.message.model.Contact

/**
 * Keeps each contact's status per resource, keyed by bare JID; every access holds the lock.
 */
object PresenceCache {
  @JvmField val lock = Any();
  @JvmField val presenceByContact = HashMap<String, MutableMap<String, Contact.Status>>();

  fun setStatus(contact: Contact, presence: String, status: Contact.Status) {
    synchronized(lock) {
      getOrCreateMap(contact.jid.bare)[presence] = status;
    }
  }

  fun removeStatus(contact: Contact, presence: String) {
    synchronized(lock) {
      presenceByContact[contact.jid.bare]?.remove(presence);
    }
  }

  fun getStatus(contact: Contact): Contact.Status {
    synchronized(lock) {
      // With no map the contact is OFFLINE; a map with any entry that isn't ONLINE gives AWAY, and
      // an emptied map gives OFFLINE.
      val statuses = presenceByContact[contact.jid.bare]?.takeIf { it.isNotEmpty() } ?: return Contact.Status.OFFLINE;
      if(statuses.values.any {it == Contact.Status.ONLINE}) {
        return Contact.Status.ONLINE;
      }
      return Contact.Status.AWAY;
    }
  }

  fun clearContact(contact: Contact) {
    synchronized(lock) {
      presenceByContact[contact.jid.bare]?.clear();
    }
  }

  fun clearAll() {
    synchronized(lock) {
      presenceByContact.clear();
    }
  }

  fun getOnlineResources(contact: Contact): Set<String> {
    synchronized(lock) {
      val statuses = presenceByContact[contact.jid.bare] ?: return HashSet<String>();
      // Returns a new set, so later changes to the cache do not show up in it.
      return statuses.filterValues {it == Contact.Status.ONLINE}.keys;
    }
  }

  fun isOnline(contact: Contact, resource: String): Boolean {
    synchronized(lock) {
      return presenceByContact[contact.jid.bare]?.get(resource) == Contact.Status.ONLINE;
    }
  };

  /**
   * The caller must hold the lock; insertion order of resources is kept.
   */
  fun getOrCreateMap(jid: String): MutableMap<String, Contact.Status> {
    return presenceByContact.getOrPut(jid) { LinkedHashMap<String, Contact.Status>() }!!;
  }

  /** The cache itself, for the Java callers that read it as a field or through getInstance(). */
  @JvmField val instance: PresenceCache = this

  @JvmStatic fun getInstance(): PresenceCache = this
}
