_
f/end.s
