#!/usr/bin/env bash
# Usage: tools/prune-pending.sh <checkout> [files-to-try.txt]  (after one online build, so that mvn -o works)
# Removes the listed files (paths relative to src/main/java) from build/pending.txt, then repeats:
# compile offline; add every file with a compile error back to build/pending.txt; until the build passes.
# Prints which of the tried files stayed pending. Logs: /tmp/prune-<worktree name>-<i>.log
wt="${1:-/work/main}"; try="${2:-}"
cd "$wt" || exit 2
name=$(basename "$wt")
if [ -n "$try" ]; then grep -vxF -f "$try" build/pending.txt > build/pending.tmp || true; mv build/pending.tmp build/pending.txt; fi
for i in $(seq 1 40); do
  log=/tmp/prune-$name-$i.log
  mvn -o compile > "$log" 2>&1
  if grep -q "BUILD SUCCESS" "$log"; then echo "iteration $i: success"; break; fi
  new=$( { grep "ERROR" "$log" | grep -oE "pruned-src/[^: ]+\.(kt|java)" | sed 's/pruned-src\///';
           grep -E "class .*unresolved supertypes" "$log" | sed -E 's/.*class ([^,]+), unresolved.*/\1/' | sed 's/\./\//g' | while read c; do for e in kt java; do [ -f src/main/java/$c.$e ] && echo $c.$e; done; done; } | sort -u)
  if [ -z "$new" ]; then echo "iteration $i: failure without file errors, see $log"; exit 1; fi
  echo "$new" >> build/pending.txt
  sort -u build/pending.txt -o build/pending.txt
  echo "iteration $i: +$(echo "$new" | wc -l) => $(wc -l < build/pending.txt)"
done
if [ -n "$try" ]; then echo "tried files still pending:"; grep -xF -f "$try" build/pending.txt || echo "(none)"; fi
