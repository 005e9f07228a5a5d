package fragments

/** The session's fragment identity, under the name the session handlers import. */
typealias FragmentInfo = analytics.session.SessionFragmentInfo
