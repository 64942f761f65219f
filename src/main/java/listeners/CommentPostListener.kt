package listeners

typealias CommentPostListener = app.interfaces.OnCommentPostListener
