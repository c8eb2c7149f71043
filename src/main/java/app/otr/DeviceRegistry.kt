package app.otr

/**
 * Values may be null, so an account key can exist without any device set.
 */
class DeviceRegistry {
    /**
     * accountId -> Set of device identifiers
     */
    @JvmField var devicesByAccount: Map<String, Set<String>?> = LinkedHashMap()
}
