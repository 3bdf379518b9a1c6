/** Helper that binarize creates; binarize calls none of its members. */
final class BinaryImageHelper {
}
