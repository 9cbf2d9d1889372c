package mt.database.entity

/**
 * The server's details of one order. Callers only pass it around in lists, so it has no members yet.
 */
class OrderInfo
